/*
 * Adapts the replicator's Sink contract to a design-guidance replication-state service, which does
 * the real work of every state method. Outgoing results are turned into the replicator's
 * ReplicationState with toReplicationState, and incoming ReplicationState values are copied into a
 * DesignGuidanceReplicationState through a builder from the factory. Locking turns both the
 * service's in-progress exception and JPA optimistic-lock failures into
 * ReplicationInProgressException. The persister list is filled at construction and grown by
 * registerPersisters. The enabled flag is read from an injected supplier on every call.
 */
package com.torneno.designguidance;

import com.appian.dl.replicator.Persister;
import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.ReplicationInProgressException;
import com.appian.dl.replicator.ReplicationState;
import com.torneno.designguidance.entities.DesignGuidanceReplicationState;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.persistence.AbstractDesignGuidancePersister;
import com.torneno.designguidance.persistence.DesignGuidanceReplicationStateService;
import com.torneno.designguidance.services.GuidanceReplicationInProgressException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;

/**
 * Sink for Design Guidance replication. The replication state is kept through the
 * {@link DesignGuidanceReplicationStateService}, and only Design Guidance Persisters are accepted.
 */
public class DesignGuidanceSink implements DesignObjectSink{ 
  /**
   * Returned by getKey as this sink's identifying key.
   */
  public static final String DESIGNER_OBJECTS_GUIDANCE_INDEX_KEY ="designer-objects-guidance";
  private static final Logger LOG = Logger.getLogger(DesignGuidanceSink.class);

  private final DesignGuidanceReplicationStateService replicationStateService;
  /**
   * Declared with the replicator's generic Persister type so getPersisters can return it directly.
   * It is created once in the constructor, appended to by registerPersisters, and handed out as
   * the same live list.
   */
  private final List<Persister<Object, Object, Object>> persisters;

  private final DesignGuidanceSinkEnabledSupplier enabledSupplier;
  private final DesignGuidanceBuilderFactory designGuidanceBuilderFactory;


  public DesignGuidanceSink(DesignGuidanceBuilderFactory designGuidanceBuilderFactory,
                            DesignGuidanceReplicationStateService replicationStateService,
                            List<AbstractDesignGuidancePersister> persisters,
                            DesignGuidanceSinkEnabledSupplier enabledSupplier){

    this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
    this.replicationStateService = replicationStateService;
    // A fresh list is used so later registrations do not write into the caller's constructor list.
    this.persisters = new ArrayList<>();
    this.enabledSupplier = enabledSupplier;
    // The raw Persister loop variable lets the typed design-guidance persisters go into the
    // Persister<Object, Object, Object> list without a cast per element.
    for (Persister persister : persisters) {
      this.persisters.add(persister);
    }
  }

  @Override
  public String getKey() {
    return DESIGNER_OBJECTS_GUIDANCE_INDEX_KEY;
  }

  @Override
  public ReplicationState lockForReplication(String replicationSourceKey, String myServerId, long maxMillisSinceHeartbeat) throws ReplicationInProgressException {
    try {
      // The service performs the lock. Its state is converted only when locking succeeds.
      DesignGuidanceReplicationState replicationState = replicationStateService.lockForReplication(replicationSourceKey, myServerId, maxMillisSinceHeartbeat);
      return replicationState.toReplicationState();
    }
    catch(GuidanceReplicationInProgressException e) {
      // The service exception carries the state of the current holder. It is converted so callers
      // see the replicator's exception type, and the original is kept as the cause.
      throw new ReplicationInProgressException(e.getState().toReplicationState(), e);
    }catch (JpaOptimisticLockingFailureException e) {
      //the lock was taken concurrently; report the source as 'in progress' with its current state, if it can be fetched
      DesignGuidanceReplicationState oldState = null;
      // A failure to fetch the current state is only logged, so the caller still gets the
      // in-progress exception instead of the fetch error.
      try{
        oldState = replicationStateService.getReplicationState(replicationSourceKey);
      }catch (Exception fetchException){
        LOG.error("ERROR while fetching the old state to put in the exception.", fetchException);
      }
      // The state in the exception is null when the fetch failed or returned nothing.
      throw new ReplicationInProgressException(oldState !=null?oldState.toReplicationState():null, e);
    }
  }

  @Override
  public ReplicationState unlockForReplication(ReplicationState state) {
    // The incoming state goes through the builder's copy before the service sees it, and the
    // service's result is converted back. Heartbeat follows the same round trip.
    return replicationStateService.unlockForReplication(designGuidanceBuilderFactory.createDesignGuidanceReplicationStateBuilder().copy(state).build()).toReplicationState();
  }

  @Override
  public ReplicationState replicationHeartbeat(ReplicationState state) {
    return replicationStateService.replicationHeartbeat(designGuidanceBuilderFactory.createDesignGuidanceReplicationStateBuilder().copy(state).build()).toReplicationState();
  }

  @Override
  public ReplicationState getReplicationState(String replicationSourceKey) {
    return replicationStateService.getReplicationState(replicationSourceKey).toReplicationState();
  }

  @Override
  public ImmutableMap<String, Optional<Timestamp>> getUpToDateAsOf(
      Set<String> sourceKeys) {
    return replicationStateService.getUpToDateAsOf(sourceKeys);
  }

  @Override
  public Optional<Timestamp> getOldestUpToDateAsOf(Set<String> sourceKeys) {
    return replicationStateService.getOldestUpToDateAsOf(sourceKeys);
  }

  @Override
  public ImmutableMap<String, Optional<ReplicationAction>> getCurrentReplicationAction(Set<String> sourceKeys) {
    return replicationStateService.getCurrentReplicationAction(sourceKeys);
  }

  /**
   * Pure delegation: the service keeps the transaction ids per source key.
   */
  @Override
  public void appendSynchronousReplicationTxnIds(Map<String, Set<Long>> sourceKeyToReplicatedTxnIds) {
    replicationStateService.appendSynchronousReplicationTxnIds(sourceKeyToReplicatedTxnIds);
  }

  @Override
  public ImmutableList<Long> getSynchronousReplicationTxnIds(String sourceKey,
      long sinceTxnId) {
    return replicationStateService.getSynchronousReplicationTxnIds(sourceKey, sinceTxnId);
  }

  @Override
  public void prepare(ReplicationAction action) {
    // prepare and complete only log. The isDebugEnabled guard avoids building the message string
    // when debug output is off.
    if(LOG.isDebugEnabled()){
      LOG.debug("Beginning replication: " + action);
    }
  }

  @Override
  public void complete(ReplicationAction action) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Replication completed: " + action);
    }
  }

  @Override
  public void deleteAll() {
    replicationStateService.deleteAll();
  }

  @Override
  public boolean clearSourceForTypes(Set<Long> types) {
    try {
      replicationStateService.clearSourceForType(types);
    } catch (Exception e) {
      LOG.error("Could not clear the sources for the following types in migration " + types, e);
      return false;
    }
    return true;
  }

  @Override
  public List<Persister<Object, Object, Object>> getPersisters() {
    // The live list, including persisters added later by registerPersisters.
    return persisters;
  }

  @Override
  public void registerPersisters(List<Persister<Object, Object, Object>> persisters) {
    // Each persister is checked in order, and the first one that is not an
    // AbstractDesignGuidancePersister throws. Persisters earlier in the same list stay registered.
    for(Persister persister: persisters){
      if(persister instanceof AbstractDesignGuidancePersister) {
        this.persisters.add(persister);
      } else {
        LOG.error("Attempted to register a persister that is not a DesignGuidance Persister");
        throw new IllegalArgumentException("Only DesignGuidancePersisters are supported by this Sink" );
      }
    }
  }

  @Override
  public boolean isEnabled() {
    // Queried on each call, so a change in the supplier's value takes effect without rebuilding
    // the sink.
    return enabledSupplier.get();
  }
}
