// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

/** Why a batch reaches a sink's persisters. */
public enum ReplicationAction {
  SYNCHRONOUS_UPDATE,
  BULK_LOAD,
  INCREMENTAL_UPDATE
}
