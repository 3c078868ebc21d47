package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;

import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Delegates to the object info service. Not transactional itself: each write commits or fails in
 * the service's own transaction, so its failure can be handled here.
 */
public class DesignGuidanceObjectInfoHelperServiceImpl implements DesignGuidanceObjectInfoHelperService {

  private static final Logger LOG = Logger.getLogger(DesignGuidanceObjectInfoHelperServiceImpl.class);

  private final DesignGuidanceObjectInfoService designGuidanceObjectInfoService;

  public DesignGuidanceObjectInfoHelperServiceImpl(DesignGuidanceObjectInfoService designGuidanceObjectInfoService) {
    this.designGuidanceObjectInfoService = designGuidanceObjectInfoService;
  }

  @Override
  public Optional<DesignGuidanceObjectInfo> getDesignGuidanceObjectInfo(String objectUuid, Long typeId) {
    return designGuidanceObjectInfoService.getDesignGuidanceObjectInfo(objectUuid, typeId);
  }

  @Override
  public void queryAOStoUpdate(DesignGuidanceObjectInfo dgoi) {
    designGuidanceObjectInfoService.queryAOStoUpdate(dgoi);
  }

  @Override
  public DesignGuidanceObjectInfo createWithConstraintHandling(String objectUuid, Long typeId) {
    try {
      return designGuidanceObjectInfoService.create(objectUuid, typeId);
    } catch (RuntimeException e) {
      // another writer may have created the row first
      return designGuidanceObjectInfoService.getDesignGuidanceObjectInfo(objectUuid, typeId).orElseThrow(() -> e);
    }
  }

  @Override
  public void deleteWithExceptionHandling(Long id) {
    try {
      designGuidanceObjectInfoService.delete(id);
    } catch (Exception e) {
      LOG.error("Failed to delete design guidance object info with id: " + id, e);
    }
  }
}
