package com.torneno.designguidance.services;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStats;
import com.torneno.designguidance.persistence.ObjectInfoQueryCriteria;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * V is the type of the paging argument of getDesignGuidanceObjectInfo and appears nowhere else in
 * this interface.
 */
public interface DesignGuidanceService<V> {
  Long create(DesignGuidance designGuidance);

  DesignGuidance get(Long id);

  /**
   * Results are Guava ImmutableLists, which throw on mutation, so callers must copy them before
   * changing anything.
   */
  ImmutableList<DesignGuidance> getDesignGuidanceRecommendations(Long objectTypeId, String uuid);

  DesignGuidance getDesignGuidanceRecommendation(Long objectTypeId, String uuid, String name);

  DesignGuidance getDesignGuidanceSecurityWarning(Long objectTypeId, String uuid, String name);

  ImmutableList<DesignGuidance> getDesignGuidanceRecommendations(List<TypeIdAndUuidPair> typeIdAndUuidPairs);

  ImmutableList<DesignGuidance> getDesignGuidanceSecurityWarnings(List<TypeIdAndUuidPair> typeIdAndUuidPairs);

  int getObjectCountsWithSecurityWarnings(List<TypeIdAndUuidPair> typeIdAndUuidPairs);

  ImmutableList<DesignGuidance> getDesignGuidances(Long objectTypeId, String uuid);

  /**
   * The access filter maps the object info list to a list of the same element type. The paging
   * info is passed through as type V.
   */
  DesignGuidanceObjectInfoResult getDesignGuidanceObjectInfo(ObjectInfoQueryCriteria objectInfoQueryCriteria, Function<List<DesignGuidanceObjectInfo>, List<DesignGuidanceObjectInfo>> filterToAccessibleObjects, V pagingInfo);

  long count();

  void update(DesignGuidance designGuidance);

  void update(Collection<DesignGuidance> designGuidances);

  void delete(Long id);

  void delete(Set<Long> ids);

  /**
   * Because the ids arrive as a set, duplicates collapse before the call. These are guidance row
   * ids, like the ids taken by delete.
   */
  void deactivate(Set<Long> ids);

  void deleteAll();

  void deleteAllGuidanceForObjectTypes(Set<Long> objectTypeIds);

  /**
   * A single dismissed value covers every name in recommendationNames, so per-name flags need
   * separate calls.
   */
  void updateDismissed(String uuid, Long objectTypeId, Set<String> recommendationNames, boolean dismissed);

  DesignGuidanceMetricsStats queryForStats();

  List<DesignGuidanceFindingMetricsStats> queryForFindingStats();
  
  List<DesignGuidanceObjectTypeMetricsStats> queryForObjectTypeStats();

  List<TypeIdAndUuidPair> getAllRecommendationsTypeIdAndUuidPairsWithNoObjectInfo();

  void bulkUpdateDesignGuidanceObjectInfo(DesignGuidanceObjectInfo recommendationObjectInfo);

  DesignGuidanceBuilderFactory getDesignGuidanceBuilderFactory();
}
