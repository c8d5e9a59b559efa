/*
 * Runs posted tasks on one background HandlerThread per HandlerType, held in a shared map. A post
 * starts the thread for its type on first use and hands the task to its HandlerHolder; the
 * holder's idle end task later calls stopHandling, which drops and quits the thread, so a later
 * post starts a new one.
 */
package com.renbelor.android.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager {

    /**
     * Eager singleton; all callers share one map.
     */
    private static final HandlerManager INSTANCE = new HandlerManager();
    /**
     * Accessed only inside synchronized methods, since posts and idle stops come from different
     * threads.
     */
    private Map<HandlerType, HandlerHolder> mAllHandlerThreads;

    private HandlerManager() {
        mAllHandlerThreads = new HashMap<>();
    }

    public static HandlerManager getInstance() {
        return INSTANCE;
    }

    public void post(HandlerType type, Runnable taskRunnable) {
        // A zero delay runs the task as soon as the thread gets to it.
        post(type, taskRunnable, 0L);
    }

    // Synchronized with stopHandling, which the idle end task calls from the handler thread.
    public synchronized void post(HandlerType type, Runnable taskRunnable, long delayMillis) {
        //In case of the first task on a new handler type
        startHandling(type);
        logd("Posting job to Handler Thread: " + type);
        // The type was started just above, so get() has an entry here.
        mAllHandlerThreads.get(type).postDelayed(taskRunnable, (delayMillis < 0) ? 0 : delayMillis);
    }

    /**
     * Does nothing if a thread for the type already exists, so calling it twice is harmless.
     */
    public synchronized void startHandling(HandlerType type) {
        if (mAllHandlerThreads.containsKey(type))
            return;

        logd("Starting Handler Thread of type: " + type);
        HandlerThread handlerThread = new HandlerThread(type.getName());
        handlerThread.start();
        // The handler is bound to the new thread's looper, so its tasks run on that thread.
        Handler threadHandler = new Handler(handlerThread.getLooper());
        mAllHandlerThreads.put(type, new HandlerHolder(type, handlerThread, threadHandler));
    }

    public synchronized void stopHandling(HandlerType type) {
        if (mAllHandlerThreads.containsKey(type)) {
            logd("Stopping Handler Thread of type: " + type);
            HandlerHolder holder = mAllHandlerThreads.remove(type);
            // Quitting the thread drops any tasks still queued on it.
            if (holder != null) {
                holder.quit();
            }
        }
    }

    /***************************************************
     * Log functions Start
     ***************************************************/

    // Return Tag for this Class
    private static final String TAG = getTag();

    private static String getTag() {
        String clsname = "STO/" + HandlerManager.class.getSimpleName();
        return clsname.length() <= 23 ? clsname : clsname.substring(0, 22) + "+";
    }

    private static void logi(String msg) {
        Log.i(TAG, msg);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(String msg) {
    }

    private static void logd() {
    }

    /***************************************************
     * Log functions End
     ***************************************************/

}
