// Stands in for the host platform's variant (a value of any type; the real one can't be had).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

/** Wraps a value of any type, as held in an "Any Type" field or a list of variant. */
public final class Variant {

  private final Value value;

  public Variant(Value value) {
    this.value = value;
  }

  /** The Java value inside. */
  public Object getValue() {
    return value.getValue();
  }

  /** The wrapped value. */
  public Value toValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Variant && value.equals(((Variant) o).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
