// Stand-in for the host platform's expression language: a set of functions that a module adds, by id.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class FunctionSupplier {
  private final ImmutableMap<Id, Function> functions;

  public FunctionSupplier(ImmutableMap<Id, Function> functions) {
    this.functions = functions;
  }

  /** The function of this id; a bare id finds one by key in any domain. Null when none. */
  public Function getFunction(Id id) {
    Function f = functions.get(id);
    if (f == null && id.isDomain(Domain.DEFAULT)) {
      f = functions.entrySet().stream().filter(e -> e.getKey().getKey().equals(id.getKey()))
          .map(Map.Entry::getValue).findFirst().orElse(null);
    }
    return f;
  }
}
