/*
 * Builds one DAO per entity for a single database connection, each with its own copy of the
 * master's config. The DAOs are created once in the constructor and returned by the getters.
 * registerDao lets the base session route entity-level calls, such as an insert of a NtripHistory,
 * to the matching DAO.
 */
package com.renveren.android.space.dao;

import com.renveren.android.space.entity.DipHistory;
import com.renveren.android.space.entity.NtripHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of each entity for one database connection.
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig ntripHistoryDaoConfig;
	private final DaoConfig dipHistoryDaoConfig;

	private final NtripHistoryDao ntripHistoryDao;
	private final DipHistoryDao dipHistoryDao;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The clone comes before initIdentityScope because the map belongs to the DaoMaster and is
		// shared by all of its sessions, so the scope chosen here must not leak into them.
		ntripHistoryDaoConfig = daoConfigMap.get(NtripHistoryDao.class).clone();
		ntripHistoryDaoConfig.initIdentityScope(type);

		dipHistoryDaoConfig = daoConfigMap.get(DipHistoryDao.class).clone();
		dipHistoryDaoConfig.initIdentityScope(type);

		ntripHistoryDao = new NtripHistoryDao(ntripHistoryDaoConfig, this);
		dipHistoryDao = new DipHistoryDao(dipHistoryDaoConfig, this);

		registerDao(NtripHistory.class, ntripHistoryDao);
		registerDao(DipHistory.class, dipHistoryDao);
	}

	public NtripHistoryDao getNtripHistoryDao() {
		return ntripHistoryDao;
	}

	public DipHistoryDao getDipHistoryDao() {
		return dipHistoryDao;
	}

}
