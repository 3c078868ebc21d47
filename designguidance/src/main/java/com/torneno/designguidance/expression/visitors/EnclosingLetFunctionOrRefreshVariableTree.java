/*
 * Wraps a tree that encloses some child, together with the child's index, and decides whether that
 * enclosing construct makes evaluation refresh too often. isLetFunctionOrRefreshVariable picks
 * which trees qualify. isRefreshTooFrequent reads refresh arguments by keyword or by position and
 * compares numeric intervals against a 0.5 threshold. The child index matters only for With trees.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.Div;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Load;
import com.torneno.core.expr.tree.LocalVariables;
import com.torneno.core.expr.tree.RefreshAlways;
import com.torneno.core.expr.tree.RefreshVariable;
import com.torneno.core.expr.tree.With;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

public class EnclosingLetFunctionOrRefreshVariableTree {

  public static final String REFRESH_ALWAYS_KEY = "refreshalways";
  public static final String REFRESH_INTERVAL_KEY = "refreshinterval";
  public static final int REFRESH_ALWAYS_INDEX = 1;
  public static final int REFRESH_INTERVAL_INDEX = 2;
  public static final double REFRESH_INTERVAL_THRESHOLD_IN_MINUTE = 0.5;
  private final Tree tree;
  private final int childTreeIndex;

  EnclosingLetFunctionOrRefreshVariableTree(Tree tree, int childTreeIndex) {
    this.tree = tree;
    this.childTreeIndex = childTreeIndex;
  }

  public static boolean isLetFunctionOrRefreshVariable(Tree tree) {
    return tree instanceof AbstractLetFunction || tree instanceof RefreshVariable || tree instanceof RefreshAlways;
  }

  public boolean isRefreshTooFrequent() {
    Tree[] body = tree.getBody();
    if (tree instanceof RefreshVariable) {
      String[] keywords = ((RefreshVariable) tree).getKeywords();
      int refreshAlwaysIndex = -1;
      int refreshIntervalIndex = -1;
      // Without keywords the arguments are positional: refreshAlways at index 1 and
      // refreshInterval at index 2, each used only if the body is long enough, so a body of length
      // 2 checks refreshAlways alone.
      if (keywords == null) {
        if (body.length > REFRESH_ALWAYS_INDEX) {
          refreshAlwaysIndex = REFRESH_ALWAYS_INDEX;
        }
        if (body.length > REFRESH_INTERVAL_INDEX) {
          refreshIntervalIndex = REFRESH_INTERVAL_INDEX;
        }
      } else {
        // Keywords are matched case-insensitively, and a keyword's position is used directly as
        // the index into the body; a missing keyword gives -1 and that check is skipped.
        List<String> keywordAsList = Arrays.asList(keywords).stream().map(keyword -> keyword.toLowerCase()).collect(Collectors.toList());
        refreshAlwaysIndex = keywordAsList.indexOf(REFRESH_ALWAYS_KEY);
        refreshIntervalIndex = keywordAsList.indexOf(REFRESH_INTERVAL_KEY);
      }
      if (refreshAlwaysIndex != -1) {
        Id id = body[refreshAlwaysIndex].getQualifiedId();
        // Only an id whose key is exactly the text true counts; any other expression passed here
        // is not treated as always refreshing.
        if (id.getKey().equals("true")) {
          return true;
        }
      }
      if (refreshIntervalIndex != -1) {
        Tree refreshInterval = body[refreshIntervalIndex];
        if (refreshInterval instanceof Literal) {
          String intervalText = ((Literal) refreshInterval).getValue().toString();
          // Any parsable number is checked, decimals such as 0.25 among them.
          if (NumberUtils.isParsable(intervalText) && isRefreshIntervalTooFrequent(Double.parseDouble(intervalText))) {
            return true;
          }
        } else if (refreshInterval instanceof Div) {
          Tree[] fraction = refreshInterval.getBody();
          if (fraction != null && fraction.length == 2 && fraction[0] instanceof Literal && fraction[1] instanceof Literal) {
            String numerator = ((Literal) fraction[0]).getValue().toString();
            String denominator = ((Literal) fraction[1]).getValue().toString();
            // A fraction of two literals is evaluated here, so 1/4 gives 0.25 and reports, while
            // 1/0 gives Infinity and 0/0 gives NaN, and neither of those reports.
            if (NumberUtils.isParsable(numerator) && NumberUtils.isParsable(denominator) && isRefreshIntervalTooFrequent(Double.parseDouble(numerator) / Double.parseDouble(denominator))) {
              return true;
            }
          }
        }
      }

    } else if (tree instanceof RefreshAlways) {
      return true;
    } else if (tree instanceof Load || tree instanceof LocalVariables) {
      return false;
    } else if (tree instanceof With) {
      // For With, every child except the last body element reports, so with three body elements
      // indices 0 and 1 give true and index 2 gives false.
      return childTreeIndex < body.length - 1;
    }
    return false;
  }

  public Tree getTree() {
    return tree;
  }

  public int getChildTreeIndex() {
    return childTreeIndex;
  }

  /**
   * Zero and negative intervals are excluded; 0.25 reports, while 0.5 itself does not.
   */
  private boolean isRefreshIntervalTooFrequent(double refreshInterval) {
    return refreshInterval > 0 && refreshInterval < REFRESH_INTERVAL_THRESHOLD_IN_MINUTE;
  }

  @Override
  public String toString() {
    return "Tree: " + tree.toString() + "; child index: " + childTreeIndex;
  }
}
