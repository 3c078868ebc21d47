package com.torneno.designguidance.persistence;

import com.torneno.type.cdt.SortInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orders rows by each SortInfo in list order; the first non-zero result decides.
 */
public class ObjectInfoQueryResultComparator implements Comparator<Object[]> {
  private final Map<String, Integer> fieldIndexes;
  List<SortInfo> sortInfoList;

  public ObjectInfoQueryResultComparator(Map<String, Integer> fieldIndexes, List<SortInfo> sortInfoList) {
    this.fieldIndexes = fieldIndexes;
    this.sortInfoList = sortInfoList;
  }

  @Override
  public int compare(Object[] queryResult1, Object[] queryResult2) {
    for (SortInfo sortInfo : sortInfoList) {
      // Values that are not Comparable, are null in either row, or differ in class count as
      // equal, so the next field decides.
      Integer index = fieldIndexes.get(sortInfo.getField());
      // Type is unknown, but should be comparable
      if (queryResult1[index] instanceof Comparable && queryResult2[index] != null && queryResult1[index].getClass().equals(queryResult2[index].getClass())) {
        Comparable comparable1 = (Comparable) queryResult1[index];
        Comparable comparable2 = (Comparable) queryResult2[index];
        int result = sortInfo.isAscending() ? comparable1.compareTo(comparable2) : comparable2.compareTo(comparable1);
        if (result != 0) {
          return result;
        }
      }
    }
    return 0;
  }
}
