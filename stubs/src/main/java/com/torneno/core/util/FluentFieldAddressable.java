// Stands in for the host platform's field access on values (the real one can't be had).
package com.torneno.core.util;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** Reads fields of a record, map or dictionary value by name. */
public final class FluentFieldAddressable {

  public static final Factory FACTORY = new Factory();

  private final Value value;

  private FluentFieldAddressable(Value value) {
    this.value = value.getRuntimeValue();
  }

  /** The field's value; throws when the value has no fields or no such field. */
  public Value get(String field) {
    Object object = value.getValue();
    if (object instanceof Record) {
      return ((Record) object).getValue(field);
    }
    if (object instanceof Dictionary && ((Dictionary) object).containsKey(field)) {
      Value item = ((Dictionary) object).getValue(field);
      return item == null ? Type.NULL.nullValue() : item;
    }
    throw new IllegalArgumentException("No field " + field + " in " + value.getType().getTypeName() + " value " + value);
  }

  /** Makes field readers. */
  public static final class Factory {

    private Factory() {
    }

    public FluentFieldAddressable create(Value value) {
      return new FluentFieldAddressable(value);
    }
  }
}
