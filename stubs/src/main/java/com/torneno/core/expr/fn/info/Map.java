// Stand-in for the host platform's expression language: the a!map function's id.
package com.torneno.core.expr.fn.info;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

public final class Map {
  public static final Id FN_ID = new Id(Domain.A, "map");

  private Map() {
  }
}
