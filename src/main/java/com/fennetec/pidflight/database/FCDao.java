/*
 * Maps FC objects to rows of the FC table with four columns: id, chip identifier, board name and
 * creation date. Property ordinals, CREATE TABLE column order, bind indices and cursor offsets all
 * follow the same order, so a column added or moved must change all of them together. The DAO also
 * hands each loaded or saved FC its DaoSession, which FC.getTunes needs to query the TUNE table.
 */
package com.fennetec.pidflight.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "FC".
 */
public class FCDao extends AbstractDao<FC, Long> {

    public static final String TABLENAME = "FC";

    /**
     * Properties of entity FC.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks Id as the primary key; its column is "_id", not "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChipIdentifier = new Property(1, String.class, "chipIdentifier", false, "CHIP_IDENTIFIER");
        public final static Property BoardName = new Property(2, String.class, "boardName", false, "BOARD_NAME");
        public final static Property DateCreated = new Property(3, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attached entities then cannot resolve relations.
     */
    private DaoSession daoSession;


    public FCDao(DaoConfig config) {
        super(config);
    }
    
    public FCDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHIP_IDENTIFIER\" TEXT," + // 1: chipIdentifier
                "\"BOARD_NAME\" TEXT," + // 2: boardName
                "\"DATE_CREATED\" INTEGER);"); // 3: dateCreated
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FC entity) {
        // Clearing first makes every column this entity leaves null bind as SQL NULL rather than
        // keep a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite's AUTOINCREMENT assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String chipIdentifier = entity.getChipIdentifier();
        if (chipIdentifier != null) {
            stmt.bindString(2, chipIdentifier);
        }
 
        String boardName = entity.getBoardName();
        if (boardName != null) {
            stmt.bindString(3, boardName);
        }
 
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // Dates are stored as milliseconds since the epoch, so a Date one second after the
            // epoch is written as 1000.
            stmt.bindLong(4, dateCreated.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FC entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String chipIdentifier = entity.getChipIdentifier();
        if (chipIdentifier != null) {
            stmt.bindString(2, chipIdentifier);
        }
 
        String boardName = entity.getBoardName();
        if (boardName != null) {
            stmt.bindString(3, boardName);
        }
 
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            stmt.bindLong(4, dateCreated.getTime());
        }
    }

    @Override
    protected final void attachEntity(FC entity) {
        super.attachEntity(entity);
        // Giving the entity this session is what lets FC.getTunes load tunes later; a detached FC
        // throws instead.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FC readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row, so column i of FC is read
        // at offset + i; a null column gives a null field.
        FC entity = new FC( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chipIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // boardName
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // dateCreated
        );
        return entity;
    }
     
    /**
     * Refills an existing object instead of building a new one, using the same column order.
     */
    @Override
    public void readEntity(Cursor cursor, FC entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChipIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBoardName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateCreated(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FC entity, long rowId) {
        // Copies SQLite's new row id into the entity so later updates and deletes by key find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FC entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FC entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
