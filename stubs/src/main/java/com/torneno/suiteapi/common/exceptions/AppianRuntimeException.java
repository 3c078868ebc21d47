// Stands in for the host platform's runtime exception with an error code (the real one can't be had).
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;

public class AppianRuntimeException extends RuntimeException {

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(errorCode + ": " + MessageFormat.format(errorCode.getMessage(), args));
  }
}
