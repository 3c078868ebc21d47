/*
 * Records how far replication of one design guidance source has progressed. It holds a version, an
 * up-to-date time, the latest replicated transaction id, and the replicating server with its
 * heartbeat. Each time is exposed both as a Long and as a Timestamp. toReplicationState packs
 * these values into the replicator's ReplicationState and passes the version as seqNo.
 */
package com.torneno.designguidance.entities;

import com.appian.dl.replicator.ReplicationState;

import java.sql.Timestamp;

/**
 * Replication state of a design guidance source.
 *
 */
public interface DesignGuidanceReplicationState {

  /**
   * toReplicationState always passes this as the primary term, because this interface has no
   * primary term of its own; its value is -1.
   */
  Long RDBMS_NO_PRIMARY_TERM = -1L;

  String getSourceKey();

  long getVersion();

  Long getUpToDateAsOfLong();

  Timestamp getUpToDateAsOf();

  void setUpToDateAsOfLong(Long upToDateAsOf);

  void setUpToDateAsOf(Timestamp upToDateAsOf);

  Long getLatestReplicatedTxnId();

  void setLatestReplicatedTxnId(Long latestReplicatedTxnId);

  String getReplicatingServer();

  void setReplicatingServer(String replicatingServer);

  boolean isReplicationNotInProgress();

  Long getReplicatingServerHeartbeatLong();

  Timestamp getReplicatingServerHeartbeat();

  void setReplicatingServerHeartbeatLong(Long replicatingServerHeartbeatLong);

  void setReplicatingServerHeartbeat(Timestamp replicatingServerHeartbeat);

  /**
   * Convert this to a ReplicationState object.
   * @return New copy of this object as a ReplicationState.
   */
  default ReplicationState toReplicationState() {
    return ReplicationState.builder()
        .sourceKey(getSourceKey())
        .seqNo(getVersion())
        .primaryTerm(RDBMS_NO_PRIMARY_TERM)
        .upToDateAsOf(getUpToDateAsOf())
        .latestReplicatedTxnId(getLatestReplicatedTxnId())
        .replicatingServer(getReplicatingServer())
        .replicatingServerHeartbeat(getReplicatingServerHeartbeat())
        .build();
  }
}
