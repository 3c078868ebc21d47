// Stand-in for the host platform's expression language: the functions known to the host (what the catalog says of them).
package com.torneno.core.expr.portable.repository;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;

import java.util.LinkedHashMap;
import java.util.Map;

public class FunctionRepository {
  private final Map<Id, Evaluable> functions = new LinkedHashMap<>();

  public void register(Evaluable function) {
    functions.put(function.getId(), function);
  }

  /** The function of this id; a bare id finds a function by key in any domain. Null when none. */
  public Evaluable getFunction(Id id) {
    if (id == null) {
      return null;
    }
    Evaluable f = functions.get(id);
    if (f == null && id.isDomain(Domain.DEFAULT)) {
      f = functions.values().stream().filter(e -> e.getId().getKey().equals(id.getKey())).findFirst().orElse(null);
    }
    return f;
  }
}
