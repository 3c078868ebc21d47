package com.torneno.designguidance.persistence;

import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.TxnIdAndTypedRef;
import com.appian.dl.replicator.TxnIdAndValue;
import com.appian.dl.replicator.UpsertAsyncResponse;
import com.appian.dl.replicator.UpsertResponse;
import com.appian.dl.replicator.UpsertResult;
import com.appian.dl.replicator.stats.PersisterUpsertStats;
import com.appian.dl.repo.ErrorMetadata;
import com.appian.dl.repo.TypedRef;
import com.appian.dl.repo.TypedRefImpl;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.metrics.DesignGuidancePrometheusMetricsCollector;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.google.common.base.Strings;

import io.prometheus.client.Histogram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Abstract class to help establish the general framework for persisters that need to evaluate design guidance
 */
public abstract class AbstractDesignGuidancePersister<V> implements DesignGuidancePersister<V> {


  private static final Logger LOG = Logger.getLogger(AbstractDesignGuidancePersister.class);

  private final DesignGuidanceService designGuidanceService;
  private final DesignGuidancePersistenceHelper designGuidancePersistenceHelper;
  private final DesignGuidanceEvaluator designGuidanceEvaluator;
  private final DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService;


  public AbstractDesignGuidancePersister(DesignGuidanceService designGuidanceService, DesignGuidancePersistenceHelper designGuidancePersistenceHelper,
                                         DesignGuidanceEvaluator designGuidanceEvaluator, DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService) {
    this.designGuidanceService = designGuidanceService;
    this.designGuidancePersistenceHelper = designGuidancePersistenceHelper;
    this.designGuidanceEvaluator = designGuidanceEvaluator;
    this.designGuidanceObjectInfoHelperService = designGuidanceObjectInfoHelperService;
  }

  /**
   * Since this is dependent on the data object being upserted, the extending classes should implement this method.
   */
  public abstract Long getTypeId(V value);

  /**
   * Since this is dependent on the data object being upserted, the extending classes should implement this method.
   */
  public abstract String getUuid(V value);

  public abstract boolean shouldProcess(V value);

  public abstract Long getId(V value);

  public abstract Object getRoleMap(V value);

  @Override
  public void deleteDataOfType(Set<Long> types, ReplicationAction action) {

  }

  @Override
  public void delete(List<TxnIdAndTypedRef<Long, Long>> ids, ReplicationAction action) {
    // Deletes that arrive as synchronous updates are ignored. Guidance is removed only for the
    // other replication actions.
    if (ReplicationAction.SYNCHRONOUS_UPDATE.equals(action)) {
      return;
    }

    for (TxnIdAndTypedRef<Long, Long> idAndTypedRef : ids) {
      final TypedRef<Long, Long> typedRef = idAndTypedRef.getTypedRef();
      final List<DesignGuidance> designGuidances = designGuidanceService.getDesignGuidances(typedRef.getType(), typedRef.getUuid());
      final Set<Long> idsToDelete = designGuidances.stream()
        .map(DesignGuidance::getId)
        .collect(Collectors.toSet());

      if (LOG.isDebugEnabled()) {
        LOG.debug("Deleting "+ idsToDelete.size() +" guidance");
      }

      try {
        // Exception for guidance on data types -> they are deactivated rather than deleted
        if (Type.DATATYPE.getTypeId().equals(typedRef.getType())) {
          designGuidanceService.deactivate(idsToDelete);
        } else {
          designGuidancePersistenceHelper.deleteWithExceptionHandling(idsToDelete);
          // delete the object info record if present
          final Optional<DesignGuidanceObjectInfo> objectInfoForDesignGuidance = designGuidanceObjectInfoHelperService.getDesignGuidanceObjectInfo(typedRef.getUuid(), typedRef.getType());
          if (objectInfoForDesignGuidance.isPresent()) {
            designGuidanceObjectInfoHelperService.deleteWithExceptionHandling(objectInfoForDesignGuidance.get().getId());
          }
        }
      } catch (Exception exception) {
        // The first failure stops the loop. References processed earlier in this batch stay
        // deleted or deactivated.
        throw new IllegalStateException("Errors trying to delete guidance with ids: " + idsToDelete, exception);
      }
    }
  }

  @Override
  public UpsertResponse<Long, Long> upsert(List<TxnIdAndValue<V>> txnIdAndValues, ReplicationAction action) {
    // An empty batch returns before any stats or timers are started.
    if (txnIdAndValues.isEmpty()) {
      return UpsertResponse.empty();
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Start upsert of " + txnIdAndValues.size() + " design guidance.");
    }
    PersisterUpsertStats.Builder persisterUpsertStats = PersisterUpsertStats.builder();
    persisterUpsertStats.persistTimeSw()
      .start();

    final List<TxnIdAndValue<V>> skippedTransactions = new ArrayList<>();
    final Map<TxnIdAndTypedRef<Long, Long>, ErrorMetadata> failedTransactionsMap = new HashMap<>();
    // Bulk loads mark each created or updated guidance as coming from the initial load.
    int successfulTransactions = upsert(txnIdAndValues, skippedTransactions, failedTransactionsMap, ReplicationAction.BULK_LOAD == action);

    persisterUpsertStats.persistTimeSw().stop();

    UpsertResult<Long, Long> upsertResult;
    // The result counts as fully successful only when no value was skipped and none failed.
    if (failedTransactionsMap.isEmpty() && skippedTransactions.isEmpty()) {
      upsertResult = UpsertResult.successful(successfulTransactions);
    } else {
      upsertResult = UpsertResult.result(skippedTransactions.size(), successfulTransactions, failedTransactionsMap);
    }

    UpsertResponse<Long, Long> upsertResponse = UpsertResponse.response(persisterUpsertStats.build(), upsertResult);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Upsert response: " + upsertResponse);
    }
    return upsertResponse;
  }

  /**
   * Returns the number of guidance rows created, changed or resolved, not the number of
   * transactions. One failing object is recorded in the failure map and does not stop the rest of
   * the batch.
   */
  private int upsert(List<TxnIdAndValue<V>> txnIdAndValues, List<TxnIdAndValue<V>> skippedTransactions, Map<TxnIdAndTypedRef<Long, Long>, ErrorMetadata> failedTransactionsMap, boolean isBulkLoading) {
    // we store the total number of evaluated guidance
    int successfulTransactions = 0;
    // Timer to get an aggregate of how long this respective upsert takes -> might take a while for bulk loads
    Histogram.Timer upsertTimer = DesignGuidancePrometheusMetricsCollector.upsertTimerHistogram.startTimer();
    for (TxnIdAndValue<V> txnIdAndValue : txnIdAndValues) {
      // Timer to get an aggregate of how long this respective upsert takes -> to further determine where the issues would be
      Histogram.Timer guidanceCalculationAndPersistenceTimer = DesignGuidancePrometheusMetricsCollector.guidanceCalculationAndPersistenceTimerHistogram.startTimer();
      final V object = txnIdAndValue.getValue();
      // Values the subclass rejects are reported as skipped, and nothing is evaluated or written
      // for them.
      if (!shouldProcess(object)) {
        skippedTransactions.add(txnIdAndValue);
        continue;
      }
      final Long typeId = getTypeId(object);
      final String uuid = getUuid(object);
      Long guidanceId = null;
      try {
        // Timer to get an aggregate of how long this respective upsert takes -> to further determine where the issues would be
        Histogram.Timer guidanceCalculationTimer = DesignGuidancePrometheusMetricsCollector.guidanceCalculationInPersisterTimerHistogram.startTimer();
        final List<DesignGuidanceResult<Value>> securityDesignGuidances = designGuidanceEvaluator.computeDesignGuidanceSecurity(getRoleMap(object), getId(object), typeId);
        final List<DesignGuidanceResult<Value>> guidanceResults = designGuidanceEvaluator.computeDesignGuidanceForJavaBean(typeId, object);
        // Security guidance is appended to the list returned by the bean evaluation, so that list
        // must be mutable.
        guidanceResults.addAll(securityDesignGuidances);
        guidanceCalculationTimer.observeDuration();

        final List<DesignGuidance> designGuidances = designGuidanceService.getDesignGuidances(typeId, uuid);
        // Keyed by guidance key. A duplicate key makes toMap throw, and the whole object then
        // lands in the failure map. The map is consumed by processEvaluatedGuidance, and whatever
        // is left afterwards no longer applies.
        final Map<String, DesignGuidance> previousGuidanceForObject = designGuidances.stream()
          .collect(Collectors.toMap(DesignGuidance::getDesignGuidanceKey, Function.identity()));
        DesignGuidanceObjectInfo designGuidanceObjectInfo = null;
        // check if past guidance on an object exists
        final Optional<DesignGuidanceObjectInfo> persistedObjectInfo = designGuidanceObjectInfoHelperService.getDesignGuidanceObjectInfo(uuid,
          typeId);
        // if it exists - grab it and update it
        if (persistedObjectInfo.isPresent()) {
          designGuidanceObjectInfo = persistedObjectInfo.get();
          designGuidanceObjectInfoHelperService.queryAOStoUpdate(designGuidanceObjectInfo);
          //No need to add if the object info doesn't exist - otherwise it will create unnecessary rows in the
          //obj info table -> causing clutter and unnecessary db calls
        } else if (guidanceResults.size() > 0) {
          designGuidanceObjectInfo = designGuidanceObjectInfoHelperService.createWithConstraintHandling(uuid, typeId);
        }
        successfulTransactions += processEvaluatedGuidance(isBulkLoading, typeId, uuid, previousGuidanceForObject,
          guidanceResults, designGuidanceObjectInfo);

        // Any remaining previous guidances will be resolved.
        for (Map.Entry<String, DesignGuidance> previousGuidanceForObjectEntry : previousGuidanceForObject.entrySet()) {
          designGuidancePersistenceHelper.resolveGuidance(previousGuidanceForObjectEntry.getValue());
          successfulTransactions++;
        }
        // we remove the info row for this object to keep the tables in sync and up to date
        if (designGuidanceObjectInfo != null && guidanceResults.size() == 0) {
          designGuidanceObjectInfoHelperService.deleteWithExceptionHandling(designGuidanceObjectInfo.getId());
        }
      } catch (Exception e) {
        final TypedRef<Long, Long> typedRef = new TypedRefImpl<>(typeId, guidanceId, uuid);
        final TxnIdAndTypedRef<Long, Long> txnIdAndTypedRef = new TxnIdAndTypedRef<>(txnIdAndValue.getTxnId(), typedRef);
        // Falls back to the exception class name when there is no message, so the error metadata
        // never carries an empty text.
        String message = Strings.isNullOrEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
        final ErrorMetadata errorMetadata = new ErrorMetadata("", message, false);
        failedTransactionsMap.put(txnIdAndTypedRef, errorMetadata);
        LOG.error("Failed to upsert design guidance with the following exception " + e + " for the following transaction: " + txnIdAndTypedRef, e);
        DesignGuidancePrometheusMetricsCollector.persisterExceptionsCounter.inc();
      }
      // observeDuration is the left operand, so the histogram is always recorded, even with debug
      // off. Durations are in seconds, giving a 1 s threshold per object here and 10 s per batch
      // below.
      if (guidanceCalculationAndPersistenceTimer.observeDuration() > DesignGuidancePrometheusMetricsCollector.GUIDANCE_CALCULATION_TIMER_THRESHOLD && LOG.isDebugEnabled()) {
        // debug line in case the aggregate time per object is too high
        LOG.debug("Total guidance calculation and persistence time took more than 1.0 for the following object: " + object + " with the following uuid: " + uuid);
      }
    }
    if (upsertTimer.observeDuration() > DesignGuidancePrometheusMetricsCollector.UPSERT_TIMER_THRESHOLD && LOG.isDebugEnabled()) {
      // debug line in case the aggregate time totally is too high
      LOG.debug("Total upsert time took more than 10.0 for the following transactions: " + txnIdAndValues);
    }
    return successfulTransactions;
  }

  /**
   * Creates guidance for new keys and collects changed guidance into a single update call. Returns
   * the count created plus the count changed; unchanged guidance is not counted.
   */
  private int processEvaluatedGuidance(boolean isBulkLoading, Long typeId, String uuid, Map<String,
                                       DesignGuidance> previousGuidanceForObject, List<DesignGuidanceResult<Value>> guidanceResults, DesignGuidanceObjectInfo designGuidanceObjectInfo) {
    int successfulTransactions = 0;
    List<DesignGuidance> guidancesToUpdate = new ArrayList<>();
    for (DesignGuidanceResult<Value> designGuidanceResult : guidanceResults) {
      final DesignGuidance newDesignGuidance = designGuidanceService.getDesignGuidanceBuilderFactory().createDesignGuidanceBuilder()
        .designGuidanceKey(designGuidanceResult.getKey())
        .objectTypeId(typeId)
        .objectUuid(uuid)
        .metadataFromValue(designGuidanceResult.getDetails())
        .dismissed(false)
        .deactivated(false)
        .fromInitialLoad(isBulkLoading)
        .instanceCount(designGuidanceResult.getInstanceCount())
          .hidden(designGuidanceResult.getHidden())
          .guidanceType(designGuidanceResult.getGuidanceType())
          .designGuidanceObjectInfo(designGuidanceObjectInfo)
          .recommendationSeverity(designGuidanceResult.getRecommendationSeverity())
        .build();
      // A key with no earlier guidance is created right away, with dismissed and deactivated set
      // to false.
      if (!previousGuidanceForObject.containsKey(designGuidanceResult.getKey())) {
        designGuidancePersistenceHelper.create(newDesignGuidance);
        successfulTransactions++;
      } else {
        final DesignGuidance oldDesignGuidance = previousGuidanceForObject.get(designGuidanceResult.getKey());
        // guidance should be undismissed when the instance count increases
        final int oldDismissedInstanceCount = oldDesignGuidance.getInstanceCount();
        // Dismissal survives only if the instance count did not grow. For example, dismissed at 3
        // and evaluated at 3 stays dismissed, while 4 becomes undismissed.
        final boolean unDismiss = designGuidanceResult.getInstanceCount() > oldDismissedInstanceCount;
        newDesignGuidance.setId(oldDesignGuidance.getId());
        newDesignGuidance.setDismissed(!unDismiss && oldDesignGuidance.isDismissed()); //only stay dismissed if instance count is <=
        newDesignGuidance.setInstanceCount(designGuidanceResult.getInstanceCount());
        newDesignGuidance.setHidden(designGuidanceResult.getHidden());
        newDesignGuidance.setGuidanceType(designGuidanceResult.getGuidanceType());
        // only persist the evaluated guidance if it is different than the old guidance
        if (!previousGuidanceForObject.get(designGuidanceResult.getKey()).equals(newDesignGuidance)) {
          guidancesToUpdate.add(newDesignGuidance);
        }
        // Once we update, we remove the guidance from the total pool of previous guidance we have gathered.
        // The pool of remaining guidance will be resolved later.
        previousGuidanceForObject.remove(designGuidanceResult.getKey());
      }
    }
    if (!guidancesToUpdate.isEmpty()) {
      designGuidanceService.update(guidancesToUpdate);
    }
    return successfulTransactions + guidancesToUpdate.size();
  }

  @Override
  public UpsertAsyncResponse<Long, Long> upsertAsync(List<TxnIdAndValue<V>> txnIdAndValues, ReplicationAction action) {
    // Only synchronous upserts are supported by these persisters.
    throw new UnsupportedOperationException();
  }
}
