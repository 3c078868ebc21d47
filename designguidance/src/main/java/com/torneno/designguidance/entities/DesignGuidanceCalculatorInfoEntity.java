/*
 * Maps each calculator's stored version to one table row whose primary key is the calculator key,
 * with the version number and type id as plain columns. The mapping annotations sit on the
 * getters, so JPA uses property access and reads and writes the row through the getters and
 * setters rather than the fields.
 */
package com.torneno.designguidance.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stored version of one guidance calculator, keyed by the calculator's key.
 */
@Entity
@Table(name = "dg_calculator_info")
public class DesignGuidanceCalculatorInfoEntity implements DesignGuidanceCalculatorInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private Long versionNumber;
    private Long typeId;

    /**
     * JPA needs this no-arg constructor to instantiate the entity.
     */
    public DesignGuidanceCalculatorInfoEntity() {
    }

    /**
     * Sets all three columns at once. The key has no generated value, so it must be set before the
     * entity is persisted.
     */
    public DesignGuidanceCalculatorInfoEntity(String key, Long versionNumber, Long typeId) {
        this.key = key;
        this.versionNumber = versionNumber;
        this.typeId = typeId;
    }

    /**
     * The caller assigns this key, so two entities with the same key map to the same row.
     */
    @Id
    @Column(name = "calculator_key")
    public String getKey() {
        return key;
    }

    @Column(name = "version_number")
    public Long getVersionNumber() {
        return versionNumber;
    }

    @Column(name = "type_id")
    public Long getTypeId() {
        return typeId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVersionNumber(Long versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }
}
