// Stand-in for the host platform's expression language: an error while parsing or evaluating an expression.
package com.torneno.core.expr.exceptions;

public class ScriptException extends RuntimeException {
  public ScriptException(String message) {
    super(message);
  }
}
