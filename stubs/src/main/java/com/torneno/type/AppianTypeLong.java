// Stands in for the host platform's type id constants (the real one can't be had).
package com.torneno.type;

import com.torneno.core.expr.portable.Type;

/** Ids of the types, as Longs. */
public final class AppianTypeLong {

  public static final Long STRING = Type.STRING.getTypeId();
  public static final Long LIST_OF_STRING = Type.LIST_OF_STRING.getTypeId();

  private AppianTypeLong() {
  }
}
