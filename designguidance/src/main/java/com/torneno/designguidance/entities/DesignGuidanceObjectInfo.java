/*
 * Describes an object that carries design guidance: its id, uuid, type id, name, last modifier and
 * modification time as a Long. It also holds the set of guidance entries T attached to it, and
 * each entry points back here through getObjectInfo.
 */
package com.torneno.designguidance.entities;

import java.util.Set;

/**
 * This is a pojo used to store information about an Appian Object.
 *
 */
public interface DesignGuidanceObjectInfo<T extends DesignGuidance> {

  Long getId();

  String getObjectUuid();

  Long getObjectTypeId();

  String getObjectName();

  Long getModifier();

  Long getModifiedAt();

  Set<T> getDesignGuidances();

  void setId(Long id);

  void setObjectUuid(String objectUuid);

  void setObjectTypeId(Long objectTypeId);

  void setObjectName(String objectName);

  void setModifier(Long modifier);

  void setModifiedAt(Long modifiedAt);

  void setDesignGuidances(Set<T> designGuidances);
}
