/*
 * Runs design guidance operations inside Spring transactions by forwarding each one to the storage
 * returned by DesignGuidanceStorageFactory. Apart from the builder factory getter, every method
 * fetches the storage again when it is called instead of keeping a reference to it. The single and
 * batch update and delete methods ask storage to flush after the change. Deactivate, deleteAll,
 * per-type delete, dismiss and bulk object info updates do not flush. Dismissing guidance also
 * records an impact metric through DesignGuidanceMetricsLogger.
 */
package com.torneno.designguidance.services;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStats;
import com.torneno.designguidance.persistence.DesignGuidanceStorageFactory;
import com.torneno.designguidance.persistence.ObjectInfoQueryCriteria;
import com.torneno.type.cdt.PagingInfo;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.springframework.transaction.annotation.Transactional;

public class DesignGuidanceServiceImpl implements DesignGuidanceService<PagingInfo> {

  /**
   * Held only so it can be handed out by getDesignGuidanceBuilderFactory; no method here builds
   * guidance with it.
   */
  private final DesignGuidanceBuilderFactory designGuidanceBuilderFactory;
  /**
   * Asked for storage on each call, so a change to the storage the factory returns takes effect
   * without rebuilding this service.
   */
  private final DesignGuidanceStorageFactory designGuidanceStorageFactory;
  /**
   * Used only by updateDismissed.
   */
  private final DesignGuidanceMetricsLogger designGuidanceMetricsLogger;

  public DesignGuidanceServiceImpl(
      DesignGuidanceBuilderFactory designGuidanceBuilderFactory,
      DesignGuidanceStorageFactory designGuidanceStorageFactory,
      DesignGuidanceMetricsLogger designGuidanceMetricsLogger
  ) {
    this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
    this.designGuidanceStorageFactory = designGuidanceStorageFactory;
    this.designGuidanceMetricsLogger = designGuidanceMetricsLogger;
  }

  @Transactional
  public Long create(DesignGuidance designGuidance) {
    // Returns the id that storage assigns to the new guidance.
    return designGuidanceStorageFactory.getDesignGuidanceStorage().create(designGuidance);
  }

  @Transactional
  public DesignGuidance get(Long id) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().get(id);
  }

  @Transactional
  public ImmutableList<DesignGuidance> getDesignGuidanceRecommendations(Long typeId, String uuid) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceRecommendations(typeId, uuid);
  }

  @Transactional
  public ImmutableList<DesignGuidance> getDesignGuidanceRecommendations(List<TypeIdAndUuidPair> keyPairs) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceRecommendations(keyPairs);
  }

  @Transactional
  public DesignGuidance getDesignGuidanceRecommendation(Long typeId, String uuid, String key) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceRecommendation(typeId, uuid, key);
  }

  @Transactional
  public DesignGuidance getDesignGuidanceSecurityWarning(Long typeId, String uuid, String key) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceSecurityWarning(typeId, uuid, key);
  }

  @Transactional
  public ImmutableList<DesignGuidance> getDesignGuidanceSecurityWarnings(List<TypeIdAndUuidPair> keyPairs) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceSecurityWarnings(keyPairs);
  }

  @Transactional
  public int getObjectCountsWithSecurityWarnings(List<TypeIdAndUuidPair> keyPairs) {
    // Returns a single int for all the given pairs, as worked out by storage.
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getObjectCountsWithSecurityWarnings(keyPairs);
  }

  @Transactional
  @Override
  public ImmutableList<DesignGuidance> getDesignGuidances(Long typeId, String uuid) {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidances(typeId, uuid);
  }

  @Transactional
  @Override
  public DesignGuidanceObjectInfoResult getDesignGuidanceObjectInfo(
      ObjectInfoQueryCriteria objectInfoQueryCriteria,
      Function<List<DesignGuidanceObjectInfo>, List<DesignGuidanceObjectInfo>> filterToAccessibleObjects,
      PagingInfo pagingInfo
  ) {
    // The access filter and paging info go to storage unchanged, so which objects are filtered out
    // and how pages are cut are decided there.
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getDesignGuidanceObjectInfo(objectInfoQueryCriteria, filterToAccessibleObjects,
        pagingInfo);
  }

  @Transactional
  public long count() {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().count();
  }

  @Transactional
  public void update(DesignGuidance designGuidance) {
    designGuidanceStorageFactory.getDesignGuidanceStorage().update(designGuidance);
    // Flushing right after the update makes storage write the change while the transaction is
    // still open, before this method returns.
    designGuidanceStorageFactory.getDesignGuidanceStorage().flush();
  }

  @Transactional
  @Override
  public void update(Collection<DesignGuidance> designGuidances) {
    // All updates are queued first and then flushed once. An empty collection still triggers a
    // flush.
    for (DesignGuidance designGuidance : designGuidances) {
      designGuidanceStorageFactory.getDesignGuidanceStorage().update(designGuidance);
    }
    designGuidanceStorageFactory.getDesignGuidanceStorage().flush();
  }

  @Transactional
  public void delete(Long id) {
    designGuidanceStorageFactory.getDesignGuidanceStorage().delete(id);
    designGuidanceStorageFactory.getDesignGuidanceStorage().flush();
  }

  @Transactional
  public void delete(Set<Long> ids) {
    designGuidanceStorageFactory.getDesignGuidanceStorage().delete(ids);
    // Flushes after deleting the whole set, the same way the single-id delete does.
    designGuidanceStorageFactory.getDesignGuidanceStorage().flush();
  }

  @Transactional
  @Override
  public void deactivate(Set<Long> ids) {
    // Unlike delete, no flush follows here, so the change is written whenever storage or the
    // transaction commit flushes it.
    designGuidanceStorageFactory.getDesignGuidanceStorage().deactivate(ids);
  }

  @Transactional
  public void deleteAll() {
    designGuidanceStorageFactory.getDesignGuidanceStorage().deleteAll();
  }

  @Transactional
  public void deleteAllGuidanceForObjectTypes(Set<Long> types) {
    designGuidanceStorageFactory.getDesignGuidanceStorage().deleteAllGuidanceForObjectTypes(types);
  }

  @Transactional
  public void updateDismissed(String uuid, Long typeId, Set<String> guidanceKeys, boolean isDismissed) {
    // Storage is updated before any metric is logged, so if this call throws, no metric is logged.
    // Un-dismissing (isDismissed false) logs nothing.
    designGuidanceStorageFactory.getDesignGuidanceStorage().updateDismissed(uuid, typeId, guidanceKeys, isDismissed);

    // When dismissing, log an impact metric for each guidance key
    if (isDismissed) {
      // Only typeId and the key go into each metric; uuid is not logged. For example, keys {a, b}
      // produce two DISMISSED metrics with the same typeId.
      guidanceKeys.forEach(key -> designGuidanceMetricsLogger.logImpactMetric(
          DesignGuidanceMetricsLogger.GuidanceImpactMetricType.DISMISSED, typeId, key));
    }
  }

  @Transactional
  public DesignGuidanceMetricsStats queryForStats() {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().queryForStats();
  }

  @Transactional
  public List<DesignGuidanceFindingMetricsStats> queryForFindingStats() {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().queryForFindingStats();
  }

  @Transactional
  public List<DesignGuidanceObjectTypeMetricsStats> queryForObjectTypeStats() {
    return designGuidanceStorageFactory.getDesignGuidanceStorage().queryForObjectTypeStats();
  }

  @Transactional
  public List<TypeIdAndUuidPair> getAllRecommendationsTypeIdAndUuidPairsWithNoObjectInfo() {
    // Finds the type/uuid pairs that have recommendations but no object info yet, for example as
    // input to bulkUpdateDesignGuidanceObjectInfo.
    return designGuidanceStorageFactory.getDesignGuidanceStorage().getAllRecommendationsTypeIdAndUuidPairsWithNoObjectInfo();
  }

  @Transactional
  public void bulkUpdateDesignGuidanceObjectInfo(DesignGuidanceObjectInfo designGuidanceObjectInfo) {
    designGuidanceStorageFactory.getDesignGuidanceStorage().bulkUpdateDesignGuidanceObjectInfo(designGuidanceObjectInfo);
  }

  @Override
  public DesignGuidanceBuilderFactory getDesignGuidanceBuilderFactory() {
    // Returns the injected factory so callers can build DesignGuidance instances to pass to create
    // or update.
    return designGuidanceBuilderFactory;
  }

}
