// Stands in for the host platform's immutable dictionary (the value of a map; the real one can't be had).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** A dictionary that can't be changed. */
public final class ImmutableDictionary extends Dictionary {

  private ImmutableDictionary(Map<String, Value> entries) {
    super(entries);
  }

  public static ImmutableDictionary of(Map<String, Value> entries) {
    return new ImmutableDictionary(entries);
  }

  @Override
  public Value put(String key, Value value) {
    throw new UnsupportedOperationException("ImmutableDictionary");
  }

  @Override
  public Set<Entry<String, Value>> entrySet() {
    return Collections.unmodifiableMap(entries).entrySet();
  }
}
