/*
 * Starts an UpgradeJob on the application handler, either as a plain started service or as a
 * JobScheduler job. In the job path a second runnable posted after the UpgradeJob clears the
 * reschedule flag and calls jobFinished. The system therefore only reschedules when it stops the
 * job before that runnable has run.
 */
package com.renbelor.android.upgrade.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renbelor.android.handlers.HandlerManager;
import com.renbelor.android.handlers.HandlerType;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpgradeJobService extends JobService {

    /**
     * Stays true until the follow-up runnable runs; onStopJob returns it to ask the system for a
     * retry.
     */
    private boolean mNeedsRescheduling = true;
    private Context mContext;

    /**
     * Only set in the job path; the started-service path never calls endJob.
     */
    private JobParameters mParameters;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        mContext = this.getApplicationContext();
        logd("Starting as Service (AlarmManager)");
        doJob();
        // The work runs on the handler, so the service can stop right after posting it.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        mContext = this.getApplicationContext();
        this.mParameters = jobParameters;
        logd("Starting as JobService (JobScheduler)");
        final boolean started = doJob();
        // The job is done once UpgradeJob has run on the same handler; it schedules the next one.
        HandlerManager.getInstance().post(HandlerType.TYPE_APPLICATION, new Runnable() {
            @Override
            public void run() {
                mNeedsRescheduling = false;
                endJob();
            }
        });
        // Returning true tells JobScheduler the work continues after this method returns, until
        // jobFinished is called.
        return started;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        endJob();
        return mNeedsRescheduling;
    }

    private boolean doJob() {
        HandlerManager.getInstance().post(HandlerType.TYPE_APPLICATION, new UpgradeJob(mContext));
        return true;
    }

    private void endJob() {
        jobFinished(mParameters, mNeedsRescheduling);
    }

    private static final String TAG = getTag();

    private static String getTag() {
        final String clazz = "STO/" + UpgradeJobService.class.getSimpleName();
        if (clazz.length() <= 23)
            return clazz;
        else
            return clazz.substring(0, 22) + "+";
    }

    private static void logi(final String message) {
        Log.i(TAG, message);
    }

    private static void logi() {
        Log.i(TAG, "TS:" + System.currentTimeMillis());
    }

    private static void logd(final String message) {
    }

    private static void logd() {
    }
}
