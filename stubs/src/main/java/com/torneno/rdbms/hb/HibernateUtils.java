// Stand-in for the host platform's Hibernate helpers, which are not available here.
package com.torneno.rdbms.hb;

import com.torneno.type.cdt.SortInfo;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public final class HibernateUtils {
  /** Pairs per disjunction, so that one query's parameter list stays small. */
  static final int MAX_PAIRS_PER_QUERY = 500;

  private HibernateUtils() {
  }

  /**
   * ORs of (left AND right), split into disjunctions of at most MAX_PAIRS_PER_QUERY pairs, one per
   * query. No pairs give one empty disjunction, which matches every row.
   */
  public static <A extends Criterion, B extends Criterion> List<Disjunction> generateSafeAndOr(List<Pair<A, B>> pairs) {
    List<Disjunction> disjunctions = new ArrayList<>();
    for (List<Pair<A, B>> chunk : Lists.partition(pairs, MAX_PAIRS_PER_QUERY)) {
      Disjunction or = Restrictions.disjunction();
      chunk.forEach(p -> or.add(Restrictions.and(p.getLeft(), p.getRight())));
      disjunctions.add(or);
    }
    if (disjunctions.isEmpty()) {
      disjunctions.add(Restrictions.disjunction());
    }
    return disjunctions;
  }

  public static Order convertSortInfoToOrder(SortInfo sortInfo) {
    return sortInfo.isAscending() ? Order.asc(sortInfo.getField()) : Order.desc(sortInfo.getField());
  }
}
