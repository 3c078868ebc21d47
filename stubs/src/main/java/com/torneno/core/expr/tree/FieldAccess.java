// Stand-in for the host platform's expression language: a field access target.field, e.g. x.name or rule!r(1).a.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

/** getBody() is {target}; getName() is the field's name. */
public class FieldAccess extends Tree {
  public Tree getTarget() {
    return getBody()[0];
  }

  public String getFieldName() {
    return getName();
  }
}
