package com.torneno.designguidance.persistence;

import com.appian.dl.replicator.ReplicationAction;
import com.torneno.designguidance.entities.DesignGuidanceReplicationState;
import com.torneno.designguidance.services.GuidanceReplicationInProgressException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * Optional in this interface is Guava's, so an empty value is Optional.absent(), not
 * java.util.Optional.empty().
 */
public interface DesignGuidanceReplicationStateService {

  /**
   * maxMillisSinceHeartbeat is a primitive long and cannot be null. A failed lock surfaces as the
   * checked GuidanceReplicationInProgressException, which callers must handle.
   */
  DesignGuidanceReplicationState lockForReplication(String objectType, String server, long maxMillisSinceHeartbeat)
      throws GuidanceReplicationInProgressException;

  /**
   * Unlock and heartbeat both return a DesignGuidanceReplicationState, so callers can keep the
   * returned state rather than the argument.
   */
  DesignGuidanceReplicationState unlockForReplication(DesignGuidanceReplicationState replicationState);

  DesignGuidanceReplicationState replicationHeartbeat(DesignGuidanceReplicationState replicationState);

  /**
   * Get the replication state for the specified {@code objectType}.
   *
   * @param objectType
   *          the object type
   * @return a {@link DesignGuidanceReplicationState}
   */
  DesignGuidanceReplicationState getReplicationState(String objectType);

  void deleteAll();

  /**
   * Takes Long type ids, while most other methods here take String object types.
   */
  void clearSourceForType(Set<Long> typeIds);

  /**
   * Each String object type maps to a set of Long transaction ids to append.
   */
  void appendSynchronousReplicationTxnIds(Map<String, Set<Long>> objectTypeToTxnIdsMap);

  /**
   * sinceTxnId is a primitive long, so a null id cannot be passed.
   */
  ImmutableList<Long> getSynchronousReplicationTxnIds(String objectType, long sinceTxnId);

  /**
   * Get the {@code upToDateAsOf} timestamp for the specified enabled {@code objectTypes}.
   * If the {@code upToDateAsOf} timestamp for any given object type is null,
   * that will be indicated in the returned {@link Optional}.
   *
   * @param objectTypes
   *          the object types to check
   * @return a map of enabled object types -> upToDateAsOf timestamps{@code
   *         null} values are represented by an empty
   *         {@link Optional}
   */
  ImmutableMap<String, Optional<Timestamp>> getUpToDateAsOf(Set<String> objectTypes);



  /**
   * Get the oldest {@code upToDateAsOf} timestamp of the specified enabled
   * {@code objectTypes}.
   *
   * @param objectTypes
   *          the object types to check
   * @return an {@link Optional} oldest {@code upToDateAsOf} timestamp
   */

  Optional<Timestamp> getOldestUpToDateAsOf(Set<String> objectTypes);



  /**
   * Get the current replication action for each of the specified enabled
   * {@code objectTypes}. If there is no current replication occurrence for a
   * particular object type, the returned map will have an element that maps the
   * object type to {@code Optional.absent()}.
   *
   * @param objectTypes
   *          the object types to check
   * @return a map of enabled object types -> current replication action
   */
  ImmutableMap<String, Optional<ReplicationAction>> getCurrentReplicationAction(Set<String> objectTypes);
}
