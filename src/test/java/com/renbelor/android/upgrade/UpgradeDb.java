/*
 * Reads and writes upgrade-check rows through the Room DAO for the tests. Every database call runs
 * on a fresh single-thread executor, and the calling test thread blocks until it returns, so the
 * caller gets either the result or the exception. rows, clear and insert each wrap a single DAO
 * call in offMain, and dao fetches the DAO from the database singleton on every call.
 */
package com.renbelor.android.upgrade;

import android.content.Context;

import com.renbelor.android.upgrade.statedb.UpgradeCheckDao;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upgrade-check rows, read and written off the main thread as Room requires.
 */
final class UpgradeDb {

    private UpgradeDb() {}

    /**
     * Because get() blocks, an exception thrown by work reaches the caller wrapped in an
     * ExecutionException. The finally block shuts the executor down after every call, whether or
     * not work succeeded, so no thread outlives the call.
     */
    static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    static List<UpgradeCheckEntity> rows(Context context) throws Exception {
        return offMain(() -> dao(context).getAllChecks());
    }

    static void clear(Context context) throws Exception {
        offMain(() -> {
            dao(context).deleteEverything();
            return null;
        });
    }

    static void insert(Context context, int startHour, UpgradeStatusCodes status, String version, long refId) throws Exception {
        // The entity is built and filled on the calling thread; only the insert runs on the
        // executor.
        UpgradeCheckEntity entity = new UpgradeCheckEntity(startHour, status);
        entity.setVersion(version);
        entity.setReferenceId(refId);
        offMain(() -> {
            dao(context).insertOne(entity);
            return null;
        });
    }

    private static UpgradeCheckDao dao(Context context) {
        return UpgradeCheckDatabase.getInstance(context).getDao();
    }
}
