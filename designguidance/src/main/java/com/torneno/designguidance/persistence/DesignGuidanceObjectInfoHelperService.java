package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;

import java.util.Optional;

/**
 * Same lookup and update entry points as DesignGuidanceObjectInfoService, with create and delete
 * variants named for constraint and exception handling.
 */
public interface DesignGuidanceObjectInfoHelperService {

  Optional<DesignGuidanceObjectInfo> getDesignGuidanceObjectInfo(String objectUuid, Long typeId);

  void queryAOStoUpdate(DesignGuidanceObjectInfo dgoi);

  /*
    IMPORTANT: DO NOT CALL THIS BLINDLY.  There is a cleaner in place for stale AOSEs and the fallback
    being to retrieve the data.  "un-cleaned" AOSEs should not be here in non-replicator code.  Only call this
    knowing that you have manually generated updated DGOI data, say in the replicator.
  */
  DesignGuidanceObjectInfo createWithConstraintHandling(String objectUuid, Long typeId);

  /**
   * Takes the numeric row id, not the uuid and type id pair used by the lookup.
   */
  void deleteWithExceptionHandling(Long id);
}
