// Stands in for the host platform's record (an instance of a record type / CDT; the real one can't be had).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An immutable instance of a record type: one Java value per field, in the field's type's Java form.
 * {@link #set} gives a new record with the value coerced to the field's type.
 */
public final class Record {

  private final Type type;
  private final Object[] values;

  /** A record of the type with all fields null. */
  public Record(Type type) {
    this(type, new Object[type.getFieldNames().size()]);
  }

  private Record(Type type, Object[] values) {
    this.type = type;
    this.values = values;
  }

  public Type getType() {
    return type;
  }

  /** The Java value of the field. */
  public Object get(String field) {
    return values[index(field)];
  }

  /** The field as a value of its type. */
  public Value getValue(String field) {
    return type.getFieldType(field).valueOf(get(field));
  }

  public Record set(String field, Value value) {
    Object[] copy = values.clone();
    copy[index(field)] = type.getFieldType(field).coerce(value);
    return new Record(type, copy);
  }

  /** Field name to Java value, in field order. */
  public LinkedHashMap<String, Object> toMap() {
    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
    List<String> names = type.getFieldNames();
    for (int i = 0; i < names.size(); i++) {
      map.put(names.get(i), values[i]);
    }
    return map;
  }

  private int index(String field) {
    int index = type.getFieldNames().indexOf(field);
    if (index < 0) {
      throw new IllegalArgumentException("Type " + type.getTypeName() + " has no field " + field);
    }
    return index;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Record && type.equals(((Record) o).type) && Arrays.deepEquals(values, ((Record) o).values);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.deepHashCode(values);
  }

  @Override
  public String toString() {
    return type.valueOf(this).toString();
  }
}
