// Stands in for the host platform's k-way merge (the real one can't be had).
package com.torneno.common.sorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public final class MergeKSortedList {

  private MergeKSortedList() {
  }

  /** Merges lists each sorted by the comparator into one sorted list; equal items keep list order. */
  public static <T> List<T> mergeKSortedList(List<List<T>> lists, Comparator<? super T> comparator) {
    // Heap entries: {list index, item index}.
    PriorityQueue<int[]> heap = new PriorityQueue<>((a, b) -> {
      int result = comparator.compare(lists.get(a[0]).get(a[1]), lists.get(b[0]).get(b[1]));
      return result != 0 ? result : Integer.compare(a[0], b[0]);
    });
    for (int i = 0; i < lists.size(); i++) {
      if (!lists.get(i).isEmpty()) {
        heap.add(new int[] {i, 0});
      }
    }
    List<T> merged = new ArrayList<>();
    while (!heap.isEmpty()) {
      int[] next = heap.poll();
      merged.add(lists.get(next[0]).get(next[1]));
      if (next[1] + 1 < lists.get(next[0]).size()) {
        heap.add(new int[] {next[0], next[1] + 1});
      }
    }
    return merged;
  }
}
