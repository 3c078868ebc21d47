/*
 * Puts a layer between callers and the guidance service that logs a TRIGGERED impact metric on
 * create and a RESOLVED impact metric on resolve. handleDismissal runs in one transaction. For
 * each entry it looks up the stored finding by type, uuid and key. A stored finding is collected
 * for a single batched update; otherwise, if the entry is dismissed, a new dismissed
 * recommendation is created. The two delete wrappers log failures and do not rethrow them.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger.GuidanceImpactMetricType;
import com.torneno.designguidance.services.DesignGuidanceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores, resolves and dismisses guidance through the service, logging the impact metrics. Single
 * writes run in the service's own transactions, so a failed delete can be caught here.
 */
public class DesignGuidancePersistenceHelperImpl implements DesignGuidancePersistenceHelper {

  private static final Logger LOG = Logger.getLogger(DesignGuidancePersistenceHelperImpl.class);

  private final DesignGuidanceService designGuidanceService;
  private final DesignGuidanceMetricsLogger designGuidanceMetricsLogger;

  public DesignGuidancePersistenceHelperImpl(DesignGuidanceService designGuidanceService, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    this.designGuidanceService = designGuidanceService;
    this.designGuidanceMetricsLogger = designGuidanceMetricsLogger;
  }

  @Override
  public Long create(DesignGuidance designGuidance) {
    // The metric is logged only after the service returns, so a create that throws logs nothing.
    Long id = designGuidanceService.create(designGuidance);
    designGuidanceMetricsLogger.logImpactMetric(GuidanceImpactMetricType.TRIGGERED, designGuidance.getObjectTypeId(), designGuidance.getDesignGuidanceKey());
    return id;
  }

  @Override
  public Long createForDismissal(DesignGuidance designGuidance) {
    // Stores the guidance like create, but logs no impact metric.
    return designGuidanceService.create(designGuidance);
  }

  @Override
  @Transactional
  public void handleDismissal(String objectUuid, Long objectTypeId, Set<String> recommendationKeys, List<DesignGuidance> dismissedGuidanceEntries) {
    List<DesignGuidance> toUpdate = new ArrayList<>();
    for (DesignGuidance entry : dismissedGuidanceEntries) {
      String key = entry.getDesignGuidanceKey();
      // A stored entry whose key is missing from recommendationKeys is set back to not dismissed.
      // For example, with keys {a} and stored entries a and b, a becomes dismissed and b becomes
      // undismissed.
      boolean dismissed = recommendationKeys.contains(key);
      DesignGuidance stored = designGuidanceService.getDesignGuidanceRecommendation(objectTypeId, objectUuid, key);
      if (stored != null) {
        stored.setDismissed(dismissed);
        stored.setInstanceCount(entry.getInstanceCount());
        toUpdate.add(stored);
      } else if (dismissed) {
        // New rows go through createForDismissal, so no metric is logged, and each row is written
        // on its own rather than in the batch.
        createForDismissal(designGuidanceService.getDesignGuidanceBuilderFactory().createDesignGuidanceBuilder()
            .objectUuid(objectUuid)
            .objectTypeId(objectTypeId)
            .designGuidanceKey(key)
            .instanceCount(entry.getInstanceCount())
            .dismissed(true)
            .guidanceType(DesignGuidance.GuidanceType.RECOMMENDATION)
            .build());
      }
    }
    // The update is skipped when no stored finding matched any entry.
    if (!toUpdate.isEmpty()) {
      designGuidanceService.update(toUpdate);
    }
  }

  @Override
  public void deleteWithExceptionHandling(Set<Long> designGuidanceIds) {
    try {
      designGuidanceService.delete(designGuidanceIds);
    } catch (Exception e) {
      LOG.error("Failed to delete design guidance with ids: " + designGuidanceIds, e);
    }
  }

  @Override
  public void deleteWithExceptionHandling(Long designGuidanceId) {
    try {
      designGuidanceService.delete(designGuidanceId);
    } catch (Exception e) {
      LOG.error("Failed to delete design guidance with id: " + designGuidanceId, e);
    }
  }

  @Override
  public void resolveGuidance(DesignGuidance guidance) {
    // A delete that throws propagates before the metric is logged, so a failed resolve logs no
    // RESOLVED metric.
    designGuidanceService.delete(guidance.getId());
    designGuidanceMetricsLogger.logImpactMetric(GuidanceImpactMetricType.RESOLVED, guidance.getObjectTypeId(), guidance.getDesignGuidanceKey());
  }
}
