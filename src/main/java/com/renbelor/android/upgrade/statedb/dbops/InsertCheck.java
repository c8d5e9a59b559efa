/*
 * Runnable that inserts upgrade checks through the DAO of the shared database. It uses insertOne
 * for a single entity and insertMany for more, and an empty list makes run do nothing.
 */
package com.renbelor.android.upgrade.statedb.dbops;

import android.content.Context;

import com.renbelor.android.upgrade.statedb.UpgradeCheckDao;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

import java.util.ArrayList;
import java.util.List;

public class InsertCheck implements Runnable {

    private UpgradeCheckDao mCheckDao;
    /**
     * The list constructor copies the caller's references, so adding to or removing from the
     * caller's list afterwards does not change what is inserted.
     */
    private List<UpgradeCheckEntity> mChecksToInsert = new ArrayList<>();

    private InsertCheck(Context context) {
        mCheckDao = UpgradeCheckDatabase.getInstance(context).getDao();
    }

    public InsertCheck(Context context, UpgradeCheckEntity check) {
        this(context);
        mChecksToInsert.add(check);
    }

    public InsertCheck(Context context, List<UpgradeCheckEntity> checks) {
        this(context);
        mChecksToInsert.addAll(checks);
    }

    @Override
    public void run() {
        int size = mChecksToInsert.size();
        if (size == 0) return;
        if (size == 1) {
            mCheckDao.insertOne(mChecksToInsert.get(0));
        }
        else {
            mCheckDao.insertMany(mChecksToInsert);
        }
    }
}
