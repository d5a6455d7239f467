package com.fennetec.pidflight.database;

import java.util.Date;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A saved tune: the tune data of a flight controller as JSON text, with the firmware it was read
 * from and the board (FC) it belongs to.
 */
@Entity
public class Tune {

    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String tune;
    private String firmwareType;
    private String firmwareVersion;
    private Date dateCreated;
    private Long fcId;

    @ToOne(joinProperty = "fcId")
    private FC fc;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    @Generated
    private transient Long fc__resolvedKey;

    @Generated
    public Tune(Long id, String name, String tune, String firmwareType, String firmwareVersion,
            Date dateCreated, Long fcId) {
        this.id = id;
        this.name = name;
        this.tune = tune;
        this.firmwareType = firmwareType;
        this.firmwareVersion = firmwareVersion;
        this.dateCreated = dateCreated;
        this.fcId = fcId;
    }

    @Generated
    public Tune() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTune() {
        return this.tune;
    }

    public void setTune(String tune) {
        this.tune = tune;
    }

    public String getFirmwareType() {
        return this.firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Date getDateCreated() {
        return this.dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Long getFcId() {
        return this.fcId;
    }

    public void setFcId(Long fcId) {
        this.fcId = fcId;
    }

    /** To-one relationship, resolved on first access. */
    @Generated
    public FC getFc() {
        Long __key = this.fcId;
        if (fc__resolvedKey == null || !fc__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FCDao targetDao = daoSession.getFCDao();
            FC fcNew = targetDao.load(__key);
            synchronized (this) {
                fc = fcNew;
                fc__resolvedKey = __key;
            }
        }
        return fc;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void setFc(FC fc) {
        synchronized (this) {
            this.fc = fc;
            fcId = fc == null ? null : fc.getId();
            fc__resolvedKey = fcId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
