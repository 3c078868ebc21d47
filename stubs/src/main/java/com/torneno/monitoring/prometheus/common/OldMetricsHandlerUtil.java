// Stands in for the host platform's metric naming helper (the real one can't be had).
package com.torneno.monitoring.prometheus.common;

public final class OldMetricsHandlerUtil {

  private OldMetricsHandlerUtil() {
  }

  /** A help-text suffix naming the metric's full name, for finding it after a rename. */
  public static String provideRenameSuffix(String namespace, String subsystem, String name) {
    return " (metric " + String.join("_", namespace, subsystem, name) + ")";
  }
}
