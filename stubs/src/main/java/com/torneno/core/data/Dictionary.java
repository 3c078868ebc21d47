// Stands in for the host platform's dictionary (the real one can't be had).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Names mapped to values, in insertion order. */
public class Dictionary extends AbstractMap<String, Value> {

  protected final Map<String, Value> entries;

  public Dictionary(Map<String, Value> entries) {
    this.entries = new LinkedHashMap<>(entries);
  }

  public Set<String> keys() {
    return entries.keySet();
  }

  public Value getValue(String key) {
    return entries.get(key);
  }

  @Override
  public Value put(String key, Value value) {
    return entries.put(key, value);
  }

  @Override
  public Set<Entry<String, Value>> entrySet() {
    return entries.entrySet();
  }
}
