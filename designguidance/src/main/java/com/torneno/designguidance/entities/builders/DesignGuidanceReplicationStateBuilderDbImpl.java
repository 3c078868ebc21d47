/*
 * Builds a DesignGuidanceReplicationStateEntity in one constructor call from the base builder's
 * source key, version, upToDateAsOf, latest replicated transaction id, replicating server and that
 * server's heartbeat.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceReplicationStateEntity;

public class DesignGuidanceReplicationStateBuilderDbImpl extends DesignGuidanceReplicationStateBuilder<DesignGuidanceReplicationStateEntity> {

  DesignGuidanceReplicationStateBuilderDbImpl() { }

  @Override
  public DesignGuidanceReplicationStateEntity build() {
    return new DesignGuidanceReplicationStateEntity(sourceKey, version, upToDateAsOf, latestReplicatedTxnId, replicatingServer, replicatingServerHeartbeat);
  }
}
