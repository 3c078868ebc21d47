// Stand-in for the host platform's expression language: a dictionary {name: value, ...}.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

/** getKeys()[i] names the value getBody()[i]; the keys are also getArgs().getKeywords(). */
public class DictionaryTree extends Tree {
  public String[] getKeys() {
    return getArgs().getKeywords();
  }
}
