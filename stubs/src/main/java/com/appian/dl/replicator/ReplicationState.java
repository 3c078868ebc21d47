// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import java.sql.Timestamp;

/** Replication bookkeeping of one source: how far it is replicated and which server holds its lock. */
public final class ReplicationState {
  private final String sourceKey;
  private final long seqNo;
  private final Long primaryTerm;
  private final Timestamp upToDateAsOf;
  private final Long latestReplicatedTxnId;
  private final String replicatingServer;
  private final Timestamp replicatingServerHeartbeat;

  private ReplicationState(Builder b) {
    this.sourceKey = b.sourceKey;
    this.seqNo = b.seqNo;
    this.primaryTerm = b.primaryTerm;
    this.upToDateAsOf = b.upToDateAsOf;
    this.latestReplicatedTxnId = b.latestReplicatedTxnId;
    this.replicatingServer = b.replicatingServer;
    this.replicatingServerHeartbeat = b.replicatingServerHeartbeat;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getSourceKey() {
    return sourceKey;
  }

  public long getSeqNo() {
    return seqNo;
  }

  public Timestamp getUpToDateAsOf() {
    return upToDateAsOf;
  }

  public Long getLatestReplicatedTxnId() {
    return latestReplicatedTxnId;
  }

  public String getReplicatingServer() {
    return replicatingServer;
  }

  public Timestamp getReplicatingServerHeartbeat() {
    return replicatingServerHeartbeat;
  }

  @Override
  public String toString() {
    return "ReplicationState{sourceKey=" + sourceKey + ", seqNo=" + seqNo + ", primaryTerm=" + primaryTerm
        + ", upToDateAsOf=" + upToDateAsOf + ", latestReplicatedTxnId=" + latestReplicatedTxnId
        + ", replicatingServer=" + replicatingServer + ", replicatingServerHeartbeat=" + replicatingServerHeartbeat + "}";
  }

  public static final class Builder {
    private String sourceKey;
    private long seqNo;
    private Long primaryTerm;
    private Timestamp upToDateAsOf;
    private Long latestReplicatedTxnId;
    private String replicatingServer;
    private Timestamp replicatingServerHeartbeat;

    public Builder sourceKey(String sourceKey) {
      this.sourceKey = sourceKey;
      return this;
    }

    public Builder seqNo(long seqNo) {
      this.seqNo = seqNo;
      return this;
    }

    public Builder primaryTerm(Long primaryTerm) {
      this.primaryTerm = primaryTerm;
      return this;
    }

    public Builder upToDateAsOf(Timestamp upToDateAsOf) {
      this.upToDateAsOf = upToDateAsOf;
      return this;
    }

    public Builder latestReplicatedTxnId(Long latestReplicatedTxnId) {
      this.latestReplicatedTxnId = latestReplicatedTxnId;
      return this;
    }

    public Builder replicatingServer(String replicatingServer) {
      this.replicatingServer = replicatingServer;
      return this;
    }

    public Builder replicatingServerHeartbeat(Timestamp replicatingServerHeartbeat) {
      this.replicatingServerHeartbeat = replicatingServerHeartbeat;
      return this;
    }

    public ReplicationState build() {
      return new ReplicationState(this);
    }
  }
}
