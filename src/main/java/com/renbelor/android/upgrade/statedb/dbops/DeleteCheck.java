/*
 * Runnable that deletes stored upgrade checks through the DAO of the shared database. It chooses a
 * single-row or a batch delete by how many entities it was given.
 */
package com.renbelor.android.upgrade.statedb.dbops;

import android.content.Context;

import com.renbelor.android.upgrade.statedb.UpgradeCheckDao;
import com.renbelor.android.upgrade.statedb.UpgradeCheckDatabase;
import com.renbelor.android.upgrade.statedb.UpgradeCheckEntity;

import java.util.ArrayList;
import java.util.List;

public class DeleteCheck implements Runnable {

    private UpgradeCheckDao mCheckDao;
    private List<UpgradeCheckEntity> mChecksToDelete = new ArrayList<>();
    /**
     * Both public constructors clear this flag, so an empty list makes run delete nothing rather
     * than the whole table.
     */
    private boolean mDeleteAllChecks = true; // Default behaviour is to delete everything

    /**
     * The DAO is looked up on the thread that builds the task, not the one that runs it.
     */
    private DeleteCheck(Context context) {
        mCheckDao = UpgradeCheckDatabase.getInstance(context).getDao();
    }

    public DeleteCheck(Context context, UpgradeCheckEntity check) {
        this(context);
        mChecksToDelete.add(check);
        mDeleteAllChecks = false;
    }

    public DeleteCheck(Context context, List<UpgradeCheckEntity> checks) {
        this(context);
        mChecksToDelete.addAll(checks);
        mDeleteAllChecks = false;
    }

    @Override
    public void run() {
        int size = mChecksToDelete.size();
        if (size == 0) {
            if (mDeleteAllChecks) {
                mCheckDao.deleteEverything();
            }
            return;
        }
        // One entity goes to deleteOne; two or more go to deleteMany as the whole list.
        if (size == 1) {
            mCheckDao.deleteOne(mChecksToDelete.get(0));
        }
        else {
            mCheckDao.deleteMany(mChecksToDelete);
        }
    }
}
