/*
 * Holds one page of object info results: the accessible total, the index where this page starts,
 * and the objects on the page. emptyResult gives a total of 0, a start of 0 and
 * Collections.emptyList(), which is immutable, so callers must not add to that page list.
 */
package com.torneno.designguidance.entities;

import java.util.Collections;
import java.util.List;

public class DesignGuidanceObjectInfoResult<T extends DesignGuidanceObjectInfo> {

  public int getTotalAccessibleSize() {
    return totalAccessibleSize;
  }

  public int getPageStartIndex() {
    return pageStartIndex;
  }

  public List<T> getCurrentPageObjects() {
    return currentPageObjects;
  }

  int totalAccessibleSize;
  int pageStartIndex;
  List<T> currentPageObjects;

  public DesignGuidanceObjectInfoResult(int totalAccessibleSize, int pageStartIndex, List<T> currentPageObjects) {
    this.totalAccessibleSize = totalAccessibleSize;
    this.pageStartIndex = pageStartIndex;
    this.currentPageObjects = currentPageObjects;
  }

  public static DesignGuidanceObjectInfoResult emptyResult() {
    return new DesignGuidanceObjectInfoResult<>(0,0,Collections.emptyList());
  }

}
