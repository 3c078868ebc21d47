// Stands in for the host platform's runtime exception with an error code (the real one can't be had).
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;

public class AppianRuntimeException extends RuntimeException {

  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(errorCode + ": " + MessageFormat.format(errorCode.getMessage(), args));
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
