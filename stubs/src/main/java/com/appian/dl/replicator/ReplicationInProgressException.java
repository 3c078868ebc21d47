// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

/** Thrown when another server holds a source's replication lock; its message names that source's state (may be null). */
public class ReplicationInProgressException extends Exception {
  public ReplicationInProgressException(ReplicationState state, Throwable cause) {
    super("Replication in progress: " + state, cause);
  }
}
