// Stands in for the host platform's sort info (the real one can't be had).
package com.torneno.type.cdt;

/** Sort by a field, ascending or descending. */
public class SortInfo {

  private final String field;
  private final boolean ascending;

  public SortInfo(String field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
