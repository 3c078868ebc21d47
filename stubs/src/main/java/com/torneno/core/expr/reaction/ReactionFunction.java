// Stand-in for the host platform's expression language: a named action that the host runs with arguments (a reaction).
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  String getKey();

  Value activate(Value[] args);
}
