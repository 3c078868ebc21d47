/*
 * Keeps one row per replication source, recording the time it is up to date as of, the latest
 * replicated transaction id and the server, if any, that holds the replication lock along with
 * that server's heartbeat. Each time has two accessor pairs over the same field: the Long pair is
 * mapped to a column and the Timestamp pair is transient. As a result, JPA sees only the Long
 * form, and callers can use either form. The lock counts as held whenever replicatingServer is
 * non-null.
 */
package com.torneno.designguidance.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * Replication state of one source. Times are stored as epoch millis; the Timestamp accessors derive
 * from them. The version is the optimistic lock that keeps two servers from both taking the lock.
 */
@Entity
@Table(name = "dg_replication_state")
public class DesignGuidanceReplicationStateEntity implements DesignGuidanceReplicationState, Serializable {
    private static final long serialVersionUID = 1L;

    private String sourceKey;
    /**
     * The provider manages this value: it increments it on every update and rejects any update
     * whose version no longer matches the row.
     */
    private long version;
    private Long upToDateAsOf;
    private Long latestReplicatedTxnId;
    private String replicatingServer;
    private Long replicatingServerHeartbeat;

    /**
     * JPA needs this no-arg constructor to instantiate the entity.
     */
    public DesignGuidanceReplicationStateEntity() {
    }

    /**
     * The version is taken as given. When an existing row is updated, it must equal the stored
     * version or the optimistic check fails.
     */
    public DesignGuidanceReplicationStateEntity(String sourceKey, long version, Long upToDateAsOf, Long latestReplicatedTxnId,
        String replicatingServer, Long replicatingServerHeartbeat) {
        this.sourceKey = sourceKey;
        this.version = version;
        this.upToDateAsOf = upToDateAsOf;
        this.latestReplicatedTxnId = latestReplicatedTxnId;
        this.replicatingServer = replicatingServer;
        this.replicatingServerHeartbeat = replicatingServerHeartbeat;
    }

    @Id
    @Column(name = "source_key")
    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * A primitive long, so a new entity starts at version 0.
     */
    @Version
    @Column(name = "version", nullable = false)
    public long getVersion() {
        return version;
    }

    /**
     * The mapped column for the up-to-date time; the Timestamp getter over the same field is
     * transient, so the time is mapped only once.
     */
    @Column(name = "up_to_date_as_of")
    public Long getUpToDateAsOfLong() {
        return upToDateAsOf;
    }

    @Transient
    public Timestamp getUpToDateAsOf() {
        // Builds a new Timestamp on every call; a stored value of 1000 gives one second after the
        // epoch. Null means no time has been recorded.
        return upToDateAsOf == null ? null : new Timestamp(upToDateAsOf);
    }

    @Column(name = "latest_replicated_txn_id")
    public Long getLatestReplicatedTxnId() {
        return latestReplicatedTxnId;
    }

    @Column(name = "replicating_server")
    public String getReplicatingServer() {
        return replicatingServer;
    }

    @Column(name = "replicating_server_heartbeat")
    public Long getReplicatingServerHeartbeatLong() {
        return replicatingServerHeartbeat;
    }

    @Transient
    public Timestamp getReplicatingServerHeartbeat() {
        // Same conversion as getUpToDateAsOf, applied to the heartbeat millis.
        return replicatingServerHeartbeat == null ? null : new Timestamp(replicatingServerHeartbeat);
    }

    /**
     * No server holds the replication lock of this source.
     */
    @Transient
    public boolean isReplicationNotInProgress() {
        // Checks only the server name; the heartbeat value does not affect the result.
        return replicatingServer == null;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setUpToDateAsOfLong(Long upToDateAsOf) {
        this.upToDateAsOf = upToDateAsOf;
    }

    public void setUpToDateAsOf(Timestamp upToDateAsOf) {
        // Stores the Timestamp as epoch millis; null clears the time.
        this.upToDateAsOf = upToDateAsOf == null ? null : upToDateAsOf.getTime();
    }

    public void setLatestReplicatedTxnId(Long latestReplicatedTxnId) {
        this.latestReplicatedTxnId = latestReplicatedTxnId;
    }

    public void setReplicatingServer(String replicatingServer) {
        this.replicatingServer = replicatingServer;
    }

    public void setReplicatingServerHeartbeatLong(Long replicatingServerHeartbeat) {
        this.replicatingServerHeartbeat = replicatingServerHeartbeat;
    }

    public void setReplicatingServerHeartbeat(Timestamp replicatingServerHeartbeat) {
        // Stores the Timestamp as epoch millis; null clears the heartbeat.
        this.replicatingServerHeartbeat = replicatingServerHeartbeat == null ? null : replicatingServerHeartbeat.getTime();
    }
}
