package com.renbelor.android.handlers;

/**
 * Idle watchdog. It stops its handler type when more than the threshold has passed since the last
 * anchor.
 */
public class HandlerEndTask implements Runnable {

    private static final long ANCHOR_TIME_NOT_SET = -1;

    private long mAnchorTime = ANCHOR_TIME_NOT_SET;
    private long mThreshold;
    private HandlerType mType;

    HandlerEndTask(HandlerType type, long threshold) {
        this.mType = type;
        this.mThreshold = threshold;
    }

    HandlerEndTask updateAnchorTime(long anchorTime) {
        // The anchor only moves later, so a task due later than now keeps the thread; non-positive
        // anchors are ignored. While the anchor is unset, run() never stops anything.
        if (anchorTime > 0 && anchorTime > this.mAnchorTime)
            this.mAnchorTime = anchorTime;
        return this;
    }

    @Override
    public void run() {
        if (mAnchorTime != ANCHOR_TIME_NOT_SET && (System.currentTimeMillis() - mAnchorTime) > mThreshold)
            HandlerManager.getInstance().stopHandling(mType);
    }

}
