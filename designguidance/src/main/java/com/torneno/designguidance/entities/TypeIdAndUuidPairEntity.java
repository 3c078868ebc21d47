/*
 * Holds an object's type id and UUID as one value that JPA can embed in an owning entity's table,
 * mapped to the non-null object_type_id and object_uuid columns. Equality and hashing both use the
 * two fields together, so pairs match only when type id and UUID both match. toString labels each
 * field with the public property-name constants.
 */
package com.torneno.designguidance.entities;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class TypeIdAndUuidPairEntity implements TypeIdAndUuidPair, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PROP_OBJECT_TYPE_ID = "objectTypeId";
    public static final String PROP_OBJECT_UUID = "objectUuid";

    private Long objectTypeId;
    private String objectUuid;

    /**
     * JPA needs this no-argument constructor to create an embeddable; both fields stay null until
     * the setters run.
     */
    public TypeIdAndUuidPairEntity() {
    }

    public TypeIdAndUuidPairEntity(Long objectTypeId, String objectUuid) {
      this.objectTypeId = objectTypeId;
      this.objectUuid = objectUuid;
    }

    @Column(name = "object_type_id", nullable = false)
    public Long getObjectTypeId() {
        return objectTypeId;
    }

    @Column(name = "object_uuid", nullable = false)
    public String getObjectUuid() {
        return objectUuid;
    }

    public void setObjectTypeId(Long objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public void setObjectUuid(String objectUuid) {
        this.objectUuid = objectUuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals this class, even when both fields match.
        if (o == null || getClass() != o.getClass()) return false;
        TypeIdAndUuidPairEntity that = (TypeIdAndUuidPairEntity) o;
        return objectTypeId.equals(that.objectTypeId) && objectUuid.equals(that.objectUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectTypeId, objectUuid);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
      .add(PROP_OBJECT_UUID, objectUuid)
      .add(PROP_OBJECT_TYPE_ID, objectTypeId)
      .toString();
    }
}
