/*
 * Checked exception that keeps the replication state it was raised with, readable through
 * getState, and appends that state to the usual exception text in toString.
 */
package com.torneno.designguidance.services;

import com.torneno.designguidance.entities.DesignGuidanceReplicationState;

public class GuidanceReplicationInProgressException extends Exception {
  private static final long serialVersionUID = 1;
  private final DesignGuidanceReplicationState state;

  public GuidanceReplicationInProgressException(DesignGuidanceReplicationState state) {
    super();
    this.state = state;
  }

  public GuidanceReplicationInProgressException(DesignGuidanceReplicationState state, Throwable cause) {
    super(cause);
    this.state = state;
  }

  public DesignGuidanceReplicationState getState() {
    return state;
  }

  @Override
  public String toString() {
    // String concatenation prints a null state as "null" rather than failing.
    return super.toString() + ": " + state;
  }
}
