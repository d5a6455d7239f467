/*
 * Maps Tune objects to rows of the TUNE table with seven columns, the last being FC_ID, the id of
 * the FC row the tune belongs to. As in the FC DAO, property ordinals, CREATE TABLE column order,
 * 1-based bind indices and cursor offsets share one order. Besides the usual load and store paths,
 * _queryFC_Tunes serves FC.getTunes by finding all tunes whose FC_ID equals a given FC id, and
 * attachEntity gives each tune the session Tune.getFc needs to load its FC.
 */
package com.fennetec.pidflight.database;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "TUNE".
 */
public class TuneDao extends AbstractDao<Tune, Long> {

    public static final String TABLENAME = "TUNE";

    /**
     * Properties of entity Tune.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Tune = new Property(2, String.class, "tune", false, "TUNE");
        public final static Property FirmwareType = new Property(3, String.class, "firmwareType", false, "FIRMWARE_TYPE");
        public final static Property FirmwareVersion = new Property(4, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property DateCreated = new Property(5, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
        /**
         * FC_ID is a plain INTEGER with no foreign key constraint in the table below; Tune.getFc
         * loads the FC with that id and gets no FC when none exists.
         */
        public final static Property FcId = new Property(6, Long.class, "fcId", false, "FC_ID");
    }

    private DaoSession daoSession;

    /**
     * Built on first use by _queryFC_Tunes and reused afterwards; guarded by this DAO's monitor.
     */
    private Query<Tune> fC_TunesQuery;

    public TuneDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor stores the session that attachEntity hands to each Tune.
     */
    public TuneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TUNE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TUNE\" TEXT," + // 2: tune
                "\"FIRMWARE_TYPE\" TEXT," + // 3: firmwareType
                "\"FIRMWARE_VERSION\" TEXT," + // 4: firmwareVersion
                "\"DATE_CREATED\" INTEGER," + // 5: dateCreated
                "\"FC_ID\" INTEGER);"); // 6: fcId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TUNE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tune entity) {
        // Clearing first makes any null field of this tune bind as SQL NULL instead of a value
        // left from an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is ordinal plus one: id has ordinal 0 and binds at 1, fcId has ordinal 6
            // and binds at 7.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String tune = entity.getTune();
        if (tune != null) {
            stmt.bindString(3, tune);
        }
 
        String firmwareType = entity.getFirmwareType();
        if (firmwareType != null) {
            stmt.bindString(4, firmwareType);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(5, firmwareVersion);
        }
 
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // Stored as epoch milliseconds and read back below with new Date(long).
            stmt.bindLong(6, dateCreated.getTime());
        }
 
        Long fcId = entity.getFcId();
        // A tune with no fcId is stored with a NULL FC_ID and is then not returned for any FC by
        // _queryFC_Tunes.
        if (fcId != null) {
            stmt.bindLong(7, fcId);
        }
    }

    /**
     * Same column bindings as the overload above, for the platform SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Tune entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String tune = entity.getTune();
        if (tune != null) {
            stmt.bindString(3, tune);
        }
 
        String firmwareType = entity.getFirmwareType();
        if (firmwareType != null) {
            stmt.bindString(4, firmwareType);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(5, firmwareVersion);
        }
 
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            stmt.bindLong(6, dateCreated.getTime());
        }
 
        Long fcId = entity.getFcId();
        if (fcId != null) {
            stmt.bindLong(7, fcId);
        }
    }

    @Override
    protected final void attachEntity(Tune entity) {
        super.attachEntity(entity);
        // Gives the tune the session its getFc needs; without it getFc throws for a tune whose FC
        // is not yet resolved.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Tune readEntity(Cursor cursor, int offset) {
        // Column i of the tune is read at offset + i, where offset is where this entity's columns
        // begin in the cursor row; with offset 0, FC_ID is column 6.
        Tune entity = new Tune( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tune
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firmwareType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // firmwareVersion
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // dateCreated
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // fcId
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object from the row, in the same order as the
     * constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, Tune entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTune(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirmwareType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirmwareVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDateCreated(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setFcId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Tune entity, long rowId) {
        // Stores SQLite's new row id in the entity so later key-based updates reach the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Tune entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Tune entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tunes" to-many relationship of FC. */
    public List<Tune> _queryFC_Tunes(Long fcId) {
        // The lock makes sure only one thread builds and stores the shared query.
        synchronized (this) {
            if (fC_TunesQuery == null) {
                QueryBuilder<Tune> queryBuilder = queryBuilder();
                // Built once with an FC_ID equality condition whose first parameter each call sets
                // to the requested fcId.
                queryBuilder.where(Properties.FcId.eq(null));
                fC_TunesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query object, so setting the parameter here
        // does not change a query another thread is running.
        Query<Tune> query = fC_TunesQuery.forCurrentThread();
        query.setParameter(0, fcId);
        // Returns every tune whose FC_ID equals fcId.
        return query.list();
    }

}
