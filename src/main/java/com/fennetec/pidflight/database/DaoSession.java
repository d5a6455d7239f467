/*
 * Builds the greenDAO session for two entity types, FC and Tune, each served by its own DAO. The
 * constructor first clones each DAO's shared config and gives it an identity scope of the
 * requested type, then creates the DAOs and registers them by entity class. clear() empties both
 * scopes, and the getters return the same DAO instances for the session's whole life.
 */
package com.fennetec.pidflight.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fCDaoConfig;
    private final DaoConfig tuneDaoConfig;

    private final FCDao fCDao;
    private final TuneDao tuneDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the config held in the shared
        // map. A map without an FCDao entry makes get return null, and clone then throws
        // NullPointerException.
        fCDaoConfig = daoConfigMap.get(FCDao.class).clone();
        fCDaoConfig.initIdentityScope(type);

        tuneDaoConfig = daoConfigMap.get(TuneDao.class).clone();
        tuneDaoConfig.initIdentityScope(type);

        fCDao = new FCDao(fCDaoConfig, this);
        tuneDao = new TuneDao(tuneDaoConfig, this);

        // Registering by entity class lets the base session's class-based calls reach the matching
        // DAO.
        registerDao(FC.class, fCDao);
        registerDao(Tune.class, tuneDao);
    }
    
    /**
     * Empties the cached entities in both identity scopes, so later loads build fresh objects from
     * the database.
     */
    public void clear() {
        fCDaoConfig.clearIdentityScope();
        tuneDaoConfig.clearIdentityScope();
    }

    public FCDao getFCDao() {
        return fCDao;
    }

    public TuneDao getTuneDao() {
        return tuneDao;
    }

}
