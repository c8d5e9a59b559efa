/*
 * Runnable that writes changed upgrade checks back through the DAO of the shared database. It
 * picks updateOne for one entity and updateMany for several, and does nothing for none.
 */
package com.renbelor.android.upgrade.statedb.dbops;

import android.content.Context;

import com.renbelor.android.upgrade.statedb.UpgradeCheckDao;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheck implements Runnable {

    private UpgradeCheckDao mCheckDao;
    /**
     * The list constructor copies the caller's references, so adding to or removing from the
     * caller's list afterwards does not change what is updated.
     */
    private List<UpgradeCheckEntity> mChecksToUpdate = new ArrayList<>();

    /**
     * The DAO is looked up when the task is built, so run only calls the DAO and does no setup of
     * its own.
     */
    private UpdateCheck(Context context) {
        mCheckDao = UpgradeCheckDatabase.getInstance(context).getDao();
    }

    public UpdateCheck(Context context, UpgradeCheckEntity check) {
        this(context);
        mChecksToUpdate.add(check);
    }

    public UpdateCheck(Context context, List<UpgradeCheckEntity> checks) {
        this(context);
        mChecksToUpdate.addAll(checks);
    }

    @Override
    public void run() {
        int size = mChecksToUpdate.size();
        if (size == 0) return;
        if (size == 1) {
            mCheckDao.updateOne(mChecksToUpdate.get(0));
        }
        else {
            mCheckDao.updateMany(mChecksToUpdate);
        }
    }
}
