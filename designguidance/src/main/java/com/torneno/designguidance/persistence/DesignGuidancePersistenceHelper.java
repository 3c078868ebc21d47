package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidance;

import java.util.List;
import java.util.Set;

public interface DesignGuidancePersistenceHelper {

  Long create(DesignGuidance designGuidance);

  Long createForDismissal(DesignGuidance designGuidance);

  /**
   * The recommendation keys and dismissed entries apply to the one object named by objectUuid and
   * objectTypeId.
   */
  void handleDismissal(String objectUuid, Long objectTypeId, Set<String> recommendationKeys, List<DesignGuidance> dismissedGuidanceEntries);

  /**
   * Set and single-id overloads share the same name.
   */
  void deleteWithExceptionHandling(Set<Long> designGuidanceIds);

  void deleteWithExceptionHandling(Long designGuidanceId);

  void resolveGuidance(DesignGuidance guidance);
}
