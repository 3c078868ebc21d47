// Stands in for the host platform's record builder (the real one can't be had).
package com.torneno.core.util;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** Builds or reads a record; put coerces a Java value (or Value) to the field's type. */
public final class FluentRecord {

  private Record record;

  private FluentRecord(Record record) {
    this.record = record;
  }

  public static FluentRecord create(Type recordType) {
    return new FluentRecord(new Record(recordType));
  }

  /** Reads a record value (also inside a variant). */
  public static FluentRecord create(Value recordValue) {
    Value runtime = recordValue.getRuntimeValue();
    return new FluentRecord((Record) runtime.getType().coerce(runtime));
  }

  public FluentRecord put(String field, Object value) {
    record = record.set(field, record.getType().getFieldType(field).valueOf(value));
    return this;
  }

  public Value get(String field) {
    return record.getValue(field);
  }

  public Value toValue() {
    return record.getType().valueOf(record);
  }
}
