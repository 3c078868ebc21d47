/*
 * Gathers an object's uuid, type id, name, modifier, modification time and guidance entries
 * through final chained setters, leaving build to subclasses that create T. K is the type of
 * guidance entry held in the set.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;

import java.util.HashSet;
import java.util.Set;

public abstract class DesignGuidanceObjectInfoBuilder<T extends DesignGuidanceObjectInfo, K extends DesignGuidance> {

  protected String objectUuid;
  protected Long objectTypeId;
  protected String objectName;
  protected Long modifier;
  protected Long modifiedAt;
  /**
   * Starts as an empty HashSet, so build sees an empty set rather than null when
   * withDesignGuidances is never called.
   */
  protected Set<K> designGuidances = new HashSet<>();

  public final DesignGuidanceObjectInfoBuilder withObjectUuid(String objectUuid) {
    this.objectUuid = objectUuid;
    return this;
  }

  public final DesignGuidanceObjectInfoBuilder withObjectTypeId(Long objectTypeId) {
    this.objectTypeId = objectTypeId;
    return this;
  }

  public final DesignGuidanceObjectInfoBuilder withObjectName(String objectName) {
    this.objectName = objectName;
    return this;
  }

  public final DesignGuidanceObjectInfoBuilder withModifier(Long modifier) {
    this.modifier = modifier;
    return this;
  }

  public final DesignGuidanceObjectInfoBuilder withModifiedAt(Long modifiedAt) {
    this.modifiedAt = modifiedAt;
    return this;
  }

  /**
   * Keeps the caller's set itself, not a copy, so later changes to that set are seen by this
   * builder; passing null replaces the empty default with null.
   */
  public final DesignGuidanceObjectInfoBuilder withDesignGuidances(Set<K> designGuidances) {
    this.designGuidances = designGuidances;
    return this;
  }

  public abstract T build();

}
