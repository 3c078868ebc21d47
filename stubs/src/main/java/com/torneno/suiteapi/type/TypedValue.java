// Stands in for the host platform's typed value of its public API (the real one can't be had).
package com.torneno.suiteapi.type;

import com.torneno.core.expr.portable.PortableTypedValue;

import java.util.Objects;

/** A type id with a Java value of that type. */
public class TypedValue implements PortableTypedValue {

  private final Long instanceType;
  private final Object value;

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  @Override
  public Long getInstanceType() {
    return instanceType;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypedValue && Objects.equals(instanceType, ((TypedValue) o).instanceType)
        && Objects.deepEquals(value, ((TypedValue) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(instanceType);
  }

  @Override
  public String toString() {
    return "TypedValue[" + instanceType + ", " + value + "]";
  }
}
