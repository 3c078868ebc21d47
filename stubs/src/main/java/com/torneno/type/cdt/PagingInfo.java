// Stands in for the host platform's paging info (the real one can't be had).
package com.torneno.type.cdt;

/** A page: its 1-based start index and its size. */
public class PagingInfo {

  private final int startIndex;
  private final int batchSize;

  public PagingInfo(int startIndex, int batchSize) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public Integer getBatchSize() {
    return batchSize;
  }
}
