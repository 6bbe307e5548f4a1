package com.renveren.android.space.dbstore;

import android.content.Context;

import com.renveren.android.space.dao.DaoMaster;
import com.renveren.android.space.dao.DaoSession;
import com.renveren.android.space.dbutil.CustomDevOpenHelper;
import com.renveren.android.space.entity.DipHistory;
import com.renveren.android.space.entity.NtripHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the NTRIP and direct IP connection histories in "Space.db". One instance is shared by all
 * activities and fragments. close() releases the database, and the next call opens it again, so an
 * activity closing it in onDestroy does not break the others.
 */
public class SpaceContentProvider {

	private static SpaceContentProvider mInstance = null;

	private final Context mContext;
	private final CustomDevOpenHelper mHelper;
	private DaoSession mDaoSession = null;

	private SpaceContentProvider(Context context) {
		mContext = context;
		mHelper = new CustomDevOpenHelper(context);
	}

	/**
	 * The instance belongs to the running application; a new application object (a test run
	 * creates one per test) gets its own.
	 */
	public static synchronized SpaceContentProvider getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			if (mInstance != null) {
				mInstance.close();
			}
			mInstance = new SpaceContentProvider(appContext);
		}
		return mInstance;
	}

	private synchronized DaoSession getSession() {
		if (mDaoSession == null) {
			mDaoSession = new DaoMaster(mHelper.getWritableDb()).newSession();
		}
		return mDaoSession;
	}

	/**
	 * The lists are ArrayLists, since the history fragments cast them.
	 */
	public List<NtripHistory> getAllNtripHistories() {
		return new ArrayList<NtripHistory>(getSession().getNtripHistoryDao().loadAll());
	}

	public List<DipHistory> getAllDipHistories() {
		return new ArrayList<DipHistory>(getSession().getDipHistoryDao().loadAll());
	}

	/**
	 * An entry with an id replaces the row of that id; one without gets a new row.
	 */
	public void insertOrReplaceNtripHistory(NtripHistory ntripHistory) {
		getSession().getNtripHistoryDao().insertOrReplace(ntripHistory);
	}

	public void insertDipHistory(DipHistory dipHistory) {
		getSession().getDipHistoryDao().insert(dipHistory);
	}

	public void deleteNtripHistoryById(long id) {
		getSession().getNtripHistoryDao().deleteByKey(id);
	}

	public void deleteDipHistoryById(long id) {
		getSession().getDipHistoryDao().deleteByKey(id);
	}

	public synchronized void close() {
		mDaoSession = null;
		mHelper.close();
	}
}
