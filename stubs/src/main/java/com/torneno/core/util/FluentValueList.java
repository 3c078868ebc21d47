// Stands in for the host platform's list builder (the real one can't be had).
package com.torneno.core.util;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of values. toValue gives a list of the items' type when all items share one type and none is null,
 * else (also when empty) a list of variant.
 */
public class FluentValueList implements Iterable<Value> {

  private final List<Value> items = new ArrayList<>();

  public FluentValueList() {
  }

  /** The items of a list value (also inside a variant); items held as variants are unwrapped. */
  public static FluentValueList createFromExisting(Value listValue) {
    FluentValueList list = new FluentValueList();
    Value runtime = listValue.getRuntimeValue();
    Object array = runtime.getValue();
    Type elementType = runtime.getType().isListType() ? runtime.getType().getElementType() : Type.VARIANT;
    for (int i = 0; array != null && i < Array.getLength(array); i++) {
      list.add(elementType.valueOf(Array.get(array, i)).getRuntimeValue());
    }
    return list;
  }

  public FluentValueList add(Value value) {
    items.add(value);
    return this;
  }

  public int size() {
    return items.size();
  }

  public Value get(int index) {
    return items.get(index);
  }

  @Override
  public Iterator<Value> iterator() {
    return items.iterator();
  }

  public Value toValue() {
    Type type = items.isEmpty() || items.get(0) == null ? null : items.get(0).getType();
    for (Value item : items) {
      if (item == null || !item.getType().equals(type) || type.isListType()) {
        type = null;
        break;
      }
    }
    return (type == null ? Type.LIST_OF_VARIANT : type.listOf()).valueOf(items);
  }
}
