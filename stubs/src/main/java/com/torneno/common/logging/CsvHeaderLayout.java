// Stands in for the host platform's CSV log layout base (the real one can't be had).
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Layout;

/** A log4j layout whose header is the CSV line of its column names. */
public abstract class CsvHeaderLayout extends Layout {

  /** How the event time is written in each row. */
  public enum TimestampFormat {
    /** Milliseconds since the epoch. */
    NUMERIC_TIMESTAMP
  }

  private final List<String> columnNames;

  protected CsvHeaderLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    this.columnNames = new ArrayList<>(columnNames);
  }

  @Override
  public String getHeader() {
    return CsvLayout.toCsvLine(columnNames);
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }
}
