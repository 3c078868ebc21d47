// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.repo;

/** Why one replicated object could not be persisted. */
public class ErrorMetadata {
  private final String code;
  private final String message;
  private final boolean retryable;

  public ErrorMetadata(String code, String message, boolean retryable) {
    this.code = code;
    this.message = message;
    this.retryable = retryable;
  }

  @Override
  public String toString() {
    return "ErrorMetadata{code=" + code + ", message=" + message + ", retryable=" + retryable + "}";
  }
}
