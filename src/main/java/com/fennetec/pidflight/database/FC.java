package com.fennetec.pidflight.database;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A flight controller board that tunes were saved for, found again by its chip identifier.
 */
@Entity
public class FC {

    @Id(autoincrement = true)
    private Long id;
    private String chipIdentifier;
    private String boardName;
    private Date dateCreated;

    @ToMany(referencedJoinProperty = "fcId")
    private List<Tune> tunes;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    @Generated
    public FC(Long id, String chipIdentifier, String boardName, Date dateCreated) {
        this.id = id;
        this.chipIdentifier = chipIdentifier;
        this.boardName = boardName;
        this.dateCreated = dateCreated;
    }

    @Generated
    public FC() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChipIdentifier() {
        return this.chipIdentifier;
    }

    public void setChipIdentifier(String chipIdentifier) {
        this.chipIdentifier = chipIdentifier;
    }

    public String getBoardName() {
        return this.boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public Date getDateCreated() {
        return this.dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated
    public List<Tune> getTunes() {
        if (tunes == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TuneDao targetDao = daoSession.getTuneDao();
            List<Tune> tunesNew = targetDao._queryFC_Tunes(id);
            synchronized (this) {
                if (tunes == null) {
                    tunes = tunesNew;
                }
            }
        }
        return tunes;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
