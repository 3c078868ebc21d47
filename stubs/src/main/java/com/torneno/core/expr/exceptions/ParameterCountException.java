// Stand-in for the host platform's expression language: a function was given too few or too many arguments.
package com.torneno.core.expr.exceptions;

public class ParameterCountException extends ScriptException {
  public ParameterCountException(String message) {
    super(message);
  }

  /** Throws unless min <= values.length <= max. */
  public static void check(Object[] values, int min, int max) {
    int count = values == null ? 0 : values.length;
    if (count < min || count > max) {
      throw new ParameterCountException("Expected " + (min == max ? min : min + " to " + max) + " parameters, got " + count);
    }
  }
}
