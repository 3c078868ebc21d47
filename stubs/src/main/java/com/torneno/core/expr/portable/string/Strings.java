// Stands in for the host platform's string helpers (the real one can't be had).
package com.torneno.core.expr.portable.string;

public final class Strings {

  private Strings() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
