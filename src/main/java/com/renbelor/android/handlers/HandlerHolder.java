package com.renbelor.android.handlers;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Owns the single thread and handler of one type. Every 30 minutes the end task checks whether the
 * type has gone idle.
 */
class HandlerHolder {

    private static final long MAX_IDLE_TIME_IN_MILLIS = AlarmManager.INTERVAL_HALF_HOUR; //default 30 mins
    private static final long CHECK_SCHEDULE_FREQUENCY = AlarmManager.INTERVAL_HALF_HOUR; //default 30 mins

    private HandlerType mType;

    private HandlerThread mThread;
    private Handler mHandler;
    private HandlerEndTask mEndTask;

    HandlerHolder(HandlerType type, HandlerThread thread, Handler handler) {
        this.mType = type;
        this.mThread = thread;
        this.mHandler = handler;
        mEndTask = new HandlerEndTask(this.mType, MAX_IDLE_TIME_IN_MILLIS);
        setIdleHandlerWatcherTask();
    }

    private void setIdleHandlerWatcherTask() {
        // Moves the anchor to now unless a task is due later. The same end task may already be
        // queued, and each queued copy reads this latest anchor.
        mHandler.postDelayed(mEndTask.updateAnchorTime(System.currentTimeMillis()), CHECK_SCHEDULE_FREQUENCY);
    }

    private synchronized void resetIdleHandlerWatcherTask() {
        mHandler.removeCallbacks(mEndTask);
        mEndTask.updateAnchorTime(System.currentTimeMillis());
        mHandler.postDelayed(mEndTask, CHECK_SCHEDULE_FREQUENCY);
    }

    void postDelayed(Runnable taskRunnable, long delayTime) {
        // Negative delays run as soon as possible.
        if (delayTime < 0) delayTime = 0;
        mHandler.postDelayed(taskRunnable, delayTime);
        // Idle time counts from when the task is due, not from when it was posted.
        mEndTask.updateAnchorTime(System.currentTimeMillis() + delayTime);
        setIdleHandlerWatcherTask();
    }

    void quit() {
        mThread.quit();
    }

}
