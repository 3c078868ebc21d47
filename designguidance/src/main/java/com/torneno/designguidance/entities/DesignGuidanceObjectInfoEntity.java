/*
 * Maps a single info row per design object, held unique by the database on object uuid and type
 * id, with the object's name, last modifier and last modification time. Findings point to this row
 * through their objectInfo join column. designGuidances is the inverse side of that link, so
 * changing only the set writes nothing: the link is stored through each finding's objectInfo.
 */
package com.torneno.designguidance.entities;

import com.torneno.designguidance.persistence.DesignGuidancePersistenceConstants;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Name and last change of one design object that has guidance; one row per (uuid, type id).
 */
@Entity
@Table(name = "dg_object_info", uniqueConstraints = @UniqueConstraint(columnNames = {"object_uuid", "object_type_id"}))
public class DesignGuidanceObjectInfoEntity implements DesignGuidanceObjectInfo<DesignGuidanceEntity>, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String objectUuid;
    private Long objectTypeId;
    private String objectName;
    private Long modifier;
    private Long modifiedAt;
    // Starts empty so that a new entity returns a set instead of null. When a row is loaded, the
    // provider fills it through setDesignGuidances.
    private Set<DesignGuidanceEntity> designGuidances = new HashSet<>();

    // The identity column assigns the id on insert. Because of the unique constraint, a second
    // insert for the same uuid and type id fails in the database.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    @Column(name = "object_uuid", nullable = false, length = DesignGuidancePersistenceConstants.COL_MAXLEN_INDEXABLE)
    public String getObjectUuid() {
        return objectUuid;
    }

    @Column(name = "object_type_id", nullable = false)
    public Long getObjectTypeId() {
        return objectTypeId;
    }

    // Nullable: an object with no known name leaves this column empty.
    @Column(name = "object_name", length = DesignGuidancePersistenceConstants.COL_MAXLEN_INDEXABLE)
    public String getObjectName() {
        return objectName;
    }

    /**
     * Id of the user who last modified the object.
     */
    @Column(name = "modifier")
    public Long getModifier() {
        return modifier;
    }

    /**
     * Epoch millis of the object's last modification.
     */
    @Column(name = "modified_at")
    public Long getModifiedAt() {
        return modifiedAt;
    }

    // Lazy fetching loads the findings on first access of the set, which needs an open persistence
    // context.
    @OneToMany(mappedBy = "objectInfo", fetch = FetchType.LAZY)
    public Set<DesignGuidanceEntity> getDesignGuidances() {
        return designGuidances;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setObjectUuid(String objectUuid) {
        this.objectUuid = objectUuid;
    }

    public void setObjectTypeId(Long objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public void setModifiedAt(Long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setDesignGuidances(Set<DesignGuidanceEntity> designGuidances) {
        this.designGuidances = designGuidances;
    }
}
