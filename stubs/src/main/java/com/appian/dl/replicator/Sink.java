// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replication target: keeps the replication state of its sources (lock, heartbeat, progress) and
 * hands replicated values to its persisters.
 */
public interface Sink {

  String getKey();

  ReplicationState lockForReplication(String replicationSourceKey, String myServerId, long maxMillisSinceHeartbeat)
      throws ReplicationInProgressException;

  ReplicationState unlockForReplication(ReplicationState state);

  ReplicationState replicationHeartbeat(ReplicationState state);

  ReplicationState getReplicationState(String replicationSourceKey);

  ImmutableMap<String, Optional<Timestamp>> getUpToDateAsOf(Set<String> sourceKeys);

  Optional<Timestamp> getOldestUpToDateAsOf(Set<String> sourceKeys);

  ImmutableMap<String, Optional<ReplicationAction>> getCurrentReplicationAction(Set<String> sourceKeys);

  void appendSynchronousReplicationTxnIds(Map<String, Set<Long>> sourceKeyToReplicatedTxnIds);

  ImmutableList<Long> getSynchronousReplicationTxnIds(String sourceKey, long sinceTxnId);

  void prepare(ReplicationAction action);

  void complete(ReplicationAction action);

  void deleteAll();

  boolean clearSourceForTypes(Set<Long> types);

  List<Persister<Object, Object, Object>> getPersisters();

  void registerPersisters(List<Persister<Object, Object, Object>> persisters);
}
