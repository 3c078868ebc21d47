/*
 * Reads, creates, updates and deletes object info rows, with each public method in its own
 * transaction, through a storage taken once from the storage factory. Both the builder-based
 * create and queryAOStoUpdate call refresh before writing, so the row carries the object's current
 * name and modification data. When the object service does not find the object, those fields keep
 * whatever values they already had.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.services.objects.ObjectService;

import java.util.Optional;

import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the object info rows, taking name, modifier and modified-at from the design-object
 * service.
 */
public class DesignGuidanceObjectInfoServiceImpl implements DesignGuidanceObjectInfoService {

  private final DesignGuidanceObjectInfoStorage<DesignGuidanceObjectInfo> storage;
  private final DesignGuidanceBuilderFactory designGuidanceBuilderFactory;
  private final ObjectService objectService;

  public DesignGuidanceObjectInfoServiceImpl(DesignGuidanceStorageFactory designGuidanceStorageFactory,
      DesignGuidanceBuilderFactory designGuidanceBuilderFactory, ObjectService objectService) {
    this.storage = designGuidanceStorageFactory.getDesignGuidanceObjectInfoStorage();
    this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
    this.objectService = objectService;
  }

  @Override
  @Transactional
  public Optional<DesignGuidanceObjectInfo> getDesignGuidanceObjectInfo(String objectUuid, Long typeId) {
    return storage.getObjectInfoForDesignGuidance(objectUuid, typeId);
  }

  @Override
  @Transactional
  public void queryAOStoUpdate(DesignGuidanceObjectInfo dgoi) {
    // Refresh runs before the update so that the update writes the copied values in the same
    // transaction.
    refresh(dgoi);
    storage.update(dgoi);
  }

  private void refresh(DesignGuidanceObjectInfo dgoi) {
    // Fills the fields only when the object is found; otherwise they are left unchanged.
    objectService.find(dgoi.getObjectUuid(), dgoi.getObjectTypeId()).ifPresent(object -> {
      dgoi.setObjectName(object.getName());
      dgoi.setModifier(object.getModifierId());
      dgoi.setModifiedAt(object.getModifiedAt());
    });
  }

  @Override
  @Transactional
  public DesignGuidanceObjectInfo create(String objectUuid, Long typeId) {
    // The builder receives only the uuid and type id; refresh fills in the rest.
    DesignGuidanceObjectInfo dgoi = designGuidanceBuilderFactory.createDesignGuidanceObjectInfoBuilder()
        .withObjectUuid(objectUuid)
        .withObjectTypeId(typeId)
        .build();
    refresh(dgoi);
    // Returns the same object that was stored; the id returned by storage.create is not passed
    // back here.
    storage.create(dgoi);
    return dgoi;
  }

  @Override
  @Transactional
  public void delete(Long id) {
    storage.delete(id);
  }

  @Override
  @Transactional
  public void deleteAll() {
    storage.deleteAll();
  }

  @Override
  @Transactional
  public Long create(DesignGuidanceObjectInfo dgoi) {
    return storage.create(dgoi);
  }
}
