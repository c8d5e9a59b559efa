/*
 * Checks HandlerManager's per-type background threads. Posts of one type share a named thread, a
 * HandlerEndTask stops that thread only after it has idled past its threshold, and the next post
 * starts a fresh thread. Each posted task records the thread it ran on in a queue. The test polls
 * that queue with a five-second timeout, so a task that never runs fails the test instead of
 * hanging it.
 */
package com.renbelor.android.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.renbelor.android.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One background thread per handler type, stopped after half an hour idle.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerManagerTest {

    @Test
    public void oneThreadPerTypeStoppedWhenIdleAndStartedAgainByTheNextPost() throws Exception {
        HandlerManager manager = HandlerManager.getInstance();
        BlockingQueue<Thread> ran = new ArrayBlockingQueue<>(10);
        Runnable task = () -> ran.add(Thread.currentThread());

        manager.post(HandlerType.TYPE_DATABASE, task);
        Thread first = ran.poll(5, TimeUnit.SECONDS);
        assertEquals("DatabaseHandler", first.getName());
        manager.post(HandlerType.TYPE_DATABASE, task);
        // A second post of the same type reuses the first thread.
        assertSame(first, ran.poll(5, TimeUnit.SECONDS));
        manager.post(HandlerType.TYPE_API, task);
        assertEquals("ApiHandler", ran.poll(5, TimeUnit.SECONDS).getName());

        // The end task the holder schedules half-hourly: idle for less than the threshold keeps
        // the thread, idle for longer stops it.
        long halfHour = 30 * 60 * 1000L;
        // Anchored one minute ago, the idle time is well under half an hour, so the thread must
        // survive and run the next post.
        new HandlerEndTask(HandlerType.TYPE_DATABASE, halfHour).updateAnchorTime(System.currentTimeMillis() - 60000).run();
        manager.post(HandlerType.TYPE_DATABASE, task);
        assertSame(first, ran.poll(5, TimeUnit.SECONDS));
        // Anchored half an hour plus one minute ago, the idle time passes the threshold and the
        // thread ends. TestWait.until polls because the thread may still be finishing when run
        // returns.
        new HandlerEndTask(HandlerType.TYPE_DATABASE, halfHour).updateAnchorTime(System.currentTimeMillis() - halfHour - 60000).run();
        assertTrue(TestWait.until(() -> !first.isAlive()));

        manager.post(HandlerType.TYPE_DATABASE, task);
        Thread second = ran.poll(5, TimeUnit.SECONDS);
        assertNotSame(first, second);
        assertEquals("DatabaseHandler", second.getName());
    }

    /**
     * Instrumented, the handlers read Robolectric's clock, which the test moves on.
     */
    @Test
    @Config(instrumentedPackages = "com.renbelor.android.handlers")
    public void aTaskDueLaterThanTheIdleThresholdStillRuns() throws Exception {
        BlockingQueue<Thread> ran = new ArrayBlockingQueue<>(10);
        // The task is due in 2 × 30 = 60 minutes, which is past the half-hour idle threshold.
        HandlerManager.getInstance().post(HandlerType.TYPE_DATABASE, () -> ran.add(Thread.currentThread()),
                2 * 30 * 60 * 1000L);
        // The end task comes round after half an hour, before the task is due.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        // By now 31 + 30 = 61 minutes have passed, beyond the 60-minute delay, so the task is due
        // and must still run on a thread that the end task did not stop.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        assertNotNull(ran.poll(5, TimeUnit.SECONDS));
    }
}
