// Stands in for the host platform's error codes (the real one can't be had).
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  DTO_TO_JAVA_BEAN_CONVERTER_NOT_FOUND("No DTO to Java bean converter for type {0}");

  private final String message;

  ErrorCode(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
