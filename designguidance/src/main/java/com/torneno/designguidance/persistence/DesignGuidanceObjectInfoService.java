package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;

import java.util.Optional;

public interface DesignGuidanceObjectInfoService {

  /**
   * Lookup key is the object uuid together with its type id, not the numeric row id taken by
   * delete.
   */
  Optional<DesignGuidanceObjectInfo> getDesignGuidanceObjectInfo(String objectUuid, Long typeId);

  /**
   * Modifies dgoi field which MUST be done before calling this method.
   * @param dgoi
   */
  void queryAOStoUpdate(DesignGuidanceObjectInfo dgoi);

  /**
   * One of two create overloads: this one builds from uuid and type id, while
   * create(DesignGuidanceObjectInfo) persists a prepared dgoi and returns its Long id.
   */
  DesignGuidanceObjectInfo create(String objectUuid, Long typeId);

  void delete(Long id);

  void deleteAll();

  /**
   * IMPORTANT: DO NOT CALL THIS BLINDLY.  There is a cleaner in place for stale AOSEs and the fallback
   * being to retrieve the data.  "un-cleaned" AOSEs should not be here in non-replicator code.  Only call this
   * knowing that you have manually generated updated DGOI data, say in the replicator.
   *
   * @param dgoi
   */
  Long create(DesignGuidanceObjectInfo dgoi);

}
