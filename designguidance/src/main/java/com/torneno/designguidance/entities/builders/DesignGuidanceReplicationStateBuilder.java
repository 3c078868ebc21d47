/*
 * Gathers a design guidance source's replication state and builds T in subclasses, holding both
 * times as Long milliseconds. Fields can be set one by one or filled at once by copy, either from
 * an existing DesignGuidanceReplicationState or from the replicator's ReplicationState. Unlike the
 * other builders here, its setters are not final.
 */
package com.torneno.designguidance.entities.builders;

import com.appian.dl.replicator.ReplicationState;
import com.torneno.designguidance.entities.DesignGuidanceReplicationState;

public abstract class DesignGuidanceReplicationStateBuilder<T extends DesignGuidanceReplicationState> {

  protected String sourceKey;
  /**
   * Primitive, so it is 0 until set, while the other fields start null.
   */
  protected long version;
  protected Long upToDateAsOf;
  protected Long latestReplicatedTxnId;
  protected String replicatingServer;
  protected Long replicatingServerHeartbeat;

  public DesignGuidanceReplicationStateBuilder sourceKey(String sourceKey) {
    this.sourceKey = sourceKey;
    return this;
  }

  public DesignGuidanceReplicationStateBuilder version(long version) {
    this.version = version;
    return this;
  }

  public DesignGuidanceReplicationStateBuilder upToDateAsOf(Long upToDateAsOf) {
    this.upToDateAsOf = upToDateAsOf;
    return this;
  }

  public DesignGuidanceReplicationStateBuilder latestReplicatedTxnId(Long latestReplicatedTxnId) {
    this.latestReplicatedTxnId = latestReplicatedTxnId;
    return this;
  }

  public DesignGuidanceReplicationStateBuilder replicatingServer(String replicatingServer) {
    this.replicatingServer = replicatingServer;
    return this;
  }

  public DesignGuidanceReplicationStateBuilder replicatingServerHeartbeat(Long replicatingServerHeartbeat) {
    this.replicatingServerHeartbeat = replicatingServerHeartbeat;
    return this;
  }

  /**
   * Uses the source's Long getters, so each value passes over unchanged with no Timestamp
   * conversion.
   */
  public DesignGuidanceReplicationStateBuilder copy(DesignGuidanceReplicationState state) {
    this.sourceKey(state.getSourceKey())
        .version(state.getVersion())
        .upToDateAsOf(state.getUpToDateAsOfLong())
        .latestReplicatedTxnId(state.getLatestReplicatedTxnId())
        .replicatingServer(state.getReplicatingServer())
        .replicatingServerHeartbeat(state.getReplicatingServerHeartbeatLong());
    return this;
  }

  /**
   * Takes seqNo as the version and turns each Timestamp into milliseconds with getTime, keeping
   * null as null; a Timestamp 1500 ms after the epoch becomes 1500L. The primary term is not
   * copied, because toReplicationState supplies its own constant.
   */
  public DesignGuidanceReplicationStateBuilder copy(ReplicationState replicationState) {
    this.sourceKey(replicationState.getSourceKey())
        .version(replicationState.getSeqNo())
        // timestamps are kept here as milliseconds
        .upToDateAsOf(replicationState.getUpToDateAsOf() == null ? null : replicationState.getUpToDateAsOf().getTime())
        .latestReplicatedTxnId(replicationState.getLatestReplicatedTxnId())
        .replicatingServer(replicationState.getReplicatingServer())
        .replicatingServerHeartbeat(replicationState.getReplicatingServerHeartbeat() == null
            ? null : replicationState.getReplicatingServerHeartbeat().getTime());
    return this;
  }

  public abstract T build();

}
