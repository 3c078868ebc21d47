/*
 * Keeps replication bookkeeping for each source key in two storages taken from the storage
 * factory: one stored state per key and one row per synchronously replicated transaction id. The
 * intended order is lockForReplication to claim a key for a server, replicationHeartbeat while the
 * work runs, and unlockForReplication to release it. Unlocking clears the claim and, if the state
 * has a latest replicated transaction id, purges the synchronous transaction rows that the storage
 * deems safe up to that id. The read methods never store anything; for an unknown key they return
 * a fresh unsaved state or an absent value.
 */
package com.torneno.designguidance.persistence;

import com.appian.dl.replicator.ReplicationAction;
import com.torneno.designguidance.entities.DesignGuidanceReplicationState;
import com.torneno.designguidance.entities.DesignGuidanceSynchronousTransaction;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.services.GuidanceReplicationInProgressException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * Replication bookkeeping per source key: the lock of the replicating server, its heartbeat, the
 * up-to-date time and the synchronously replicated transaction ids. A concurrent change of a state
 * fails its transaction on the state's version.
 */
public class DesignGuidanceReplicationStateServiceImpl implements DesignGuidanceReplicationStateService {

  private final DesignGuidanceBuilderFactory designGuidanceBuilderFactory;
  /**
   * Both storages are fetched once in the constructor and shared by every method, so the state and
   * transaction rows change within the same transaction of each call.
   */
  private final DesignGuidanceReplicationStateStorage<DesignGuidanceReplicationState> stateStorage;
  private final DesignGuidanceSynchronousTransactionStorage<DesignGuidanceSynchronousTransaction> txnStorage;

  public DesignGuidanceReplicationStateServiceImpl(DesignGuidanceBuilderFactory designGuidanceBuilderFactory,
      DesignGuidanceStorageFactory designGuidanceStorageFactory) {
    this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
    this.stateStorage = designGuidanceStorageFactory.getDesignGuidanceReplicationStateStorage();
    this.txnStorage = designGuidanceStorageFactory.getDesignGuidanceSynchronousTransactionStorage();
  }

  @Override
  @Transactional
  public DesignGuidanceReplicationState lockForReplication(String sourceKey, String server, long maxMillisSinceHeartbeat)
      throws GuidanceReplicationInProgressException {
    DesignGuidanceReplicationState state = stateStorage.get(sourceKey);
    // The first lock for a key stores a new state, so the updateAndReturn at the end always works
    // on a stored row.
    if (state == null) {
      state = newState(sourceKey);
      stateStorage.create(state);
    }
    long now = System.currentTimeMillis();
    Long heartbeat = state.getReplicatingServerHeartbeatLong();
    // The lock is refused only when all four hold: replication is in progress, another server
    // holds it, its heartbeat is known, and that heartbeat is younger than
    // maxMillisSinceHeartbeat. For example, with a maximum of 60000 ms, another server's heartbeat
    // 10000 ms old throws, while one 70000 ms old is taken over. The same server locking again, or
    // a claim without a heartbeat, simply passes.
    if (!state.isReplicationNotInProgress() && !server.equals(state.getReplicatingServer())
        && heartbeat != null && now - heartbeat < maxMillisSinceHeartbeat) {
      throw new GuidanceReplicationInProgressException(state);
    }
    // Claiming writes this server and the current time as its heartbeat, which starts the
    // staleness window that other servers test against.
    state.setReplicatingServer(server);
    state.setReplicatingServerHeartbeatLong(now);
    return stateStorage.updateAndReturn(state);
  }

  @Override
  @Transactional
  public DesignGuidanceReplicationState unlockForReplication(DesignGuidanceReplicationState replicationState) {
    // The claim is cleared before the update, so the stored state no longer blocks other servers.
    replicationState.setReplicatingServer(null);
    replicationState.setReplicatingServerHeartbeatLong(null);
    DesignGuidanceReplicationState stored = stateStorage.updateAndReturn(replicationState);
    // Without a latest replicated transaction id nothing is purged; otherwise that id is the bound
    // passed to the storage's purge.
    if (stored.getLatestReplicatedTxnId() != null) {
      txnStorage.deleteSynchronousReplicationsSafeForDelete(stored.getSourceKey(), stored.getLatestReplicatedTxnId());
    }
    return stored;
  }

  @Override
  @Transactional
  public DesignGuidanceReplicationState replicationHeartbeat(DesignGuidanceReplicationState replicationState) {
    // A holder that stops calling this loses its lock to any other server once
    // maxMillisSinceHeartbeat has passed since the last stamp.
    replicationState.setReplicatingServerHeartbeatLong(System.currentTimeMillis());
    return stateStorage.updateAndReturn(replicationState);
  }

  @Override
  @Transactional
  public DesignGuidanceReplicationState getReplicationState(String sourceKey) {
    DesignGuidanceReplicationState state = stateStorage.get(sourceKey);
    // An unknown key gives a new state that holds only the key and is not stored.
    return state == null ? newState(sourceKey) : state;
  }

  @Override
  @Transactional
  public void deleteAll() {
    stateStorage.deleteAll();
    txnStorage.deleteAll();
  }

  @Override
  @Transactional
  public void clearSourceForType(Set<Long> typeIds) {
    // A type id becomes its source key in decimal text, so type 5 clears key "5". The state is
    // deleted only if one exists, and the transaction purge uses Long.MAX_VALUE as its bound, so
    // no transaction id of that key lies above it.
    for (Long typeId : typeIds) {
      String sourceKey = String.valueOf(typeId);
      if (stateStorage.get(sourceKey) != null) {
        stateStorage.delete(sourceKey);
      }
      txnStorage.deleteSynchronousReplicationsSafeForDelete(sourceKey, Long.MAX_VALUE);
    }
  }

  @Override
  @Transactional
  public void appendSynchronousReplicationTxnIds(Map<String, Set<Long>> objectTypeToTxnIdsMap) {
    // Creates one synchronous-transaction row per (source key, transaction id) pair; an empty map
    // or empty set creates nothing.
    objectTypeToTxnIdsMap.forEach((sourceKey, txnIds) -> txnIds.forEach(txnId -> txnStorage.create(
        designGuidanceBuilderFactory.createDesignGuidanceSynchronousTransactionBuilder().sourceKey(sourceKey).txnId(txnId).build())));
  }

  @Override
  @Transactional
  public ImmutableList<Long> getSynchronousReplicationTxnIds(String sourceKey, long sinceTxnId) {
    return txnStorage.getSynchronousReplicationTxnIds(sourceKey, sinceTxnId);
  }

  @Override
  @Transactional
  public ImmutableMap<String, Optional<Timestamp>> getUpToDateAsOf(Set<String> sourceKeys) {
    ImmutableMap.Builder<String, Optional<Timestamp>> result = ImmutableMap.builder();
    // Every requested key appears in the result. The value is absent when the key has no stored
    // state or its state has no up-to-date time.
    for (String sourceKey : sourceKeys) {
      DesignGuidanceReplicationState state = stateStorage.get(sourceKey);
      result.put(sourceKey, Optional.fromNullable(state == null ? null : state.getUpToDateAsOf()));
    }
    return result.build();
  }

  /**
   * Absent when any of the sources has never been brought up to date.
   */
  @Override
  @Transactional
  public Optional<Timestamp> getOldestUpToDateAsOf(Set<String> sourceKeys) {
    Timestamp oldest = null;
    // Returns absent at the first source without a time. Otherwise it keeps the earliest time: for
    // times of 2000 and 1000 ms it returns 1000. An empty set leaves oldest null and so also gives
    // absent.
    for (Optional<Timestamp> upToDateAsOf : getUpToDateAsOf(sourceKeys).values()) {
      if (!upToDateAsOf.isPresent()) {
        return Optional.absent();
      }
      if (oldest == null || upToDateAsOf.get().before(oldest)) {
        oldest = upToDateAsOf.get();
      }
    }
    return Optional.fromNullable(oldest);
  }

  @Override
  @Transactional
  public ImmutableMap<String, Optional<ReplicationAction>> getCurrentReplicationAction(Set<String> sourceKeys) {
    ImmutableMap.Builder<String, Optional<ReplicationAction>> result = ImmutableMap.builder();
    for (String sourceKey : sourceKeys) {
      DesignGuidanceReplicationState state = stateStorage.get(sourceKey);
      ReplicationAction action = null;
      // The action is reported only while replication is in progress: BULK_LOAD if the source has
      // never been brought up to date, INCREMENTAL_UPDATE if it has. An idle or unknown source
      // gives absent.
      if (state != null && !state.isReplicationNotInProgress()) {
        action = state.getUpToDateAsOf() == null ? ReplicationAction.BULK_LOAD : ReplicationAction.INCREMENTAL_UPDATE;
      }
      result.put(sourceKey, Optional.fromNullable(action));
    }
    return result.build();
  }

  private DesignGuidanceReplicationState newState(String sourceKey) {
    // The state carries only the source key; every other field is left to the builder.
    return designGuidanceBuilderFactory.createDesignGuidanceReplicationStateBuilder().sourceKey(sourceKey).build();
  }
}
