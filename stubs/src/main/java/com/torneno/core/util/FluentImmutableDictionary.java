// Stands in for the host platform's map builder (the real one can't be had).
package com.torneno.core.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects name-value pairs, in insertion order, into an ImmutableDictionary. */
public final class FluentImmutableDictionary {

  private final Map<String, Value> entries = new LinkedHashMap<>();

  private FluentImmutableDictionary() {
  }

  public static FluentImmutableDictionary create() {
    return new FluentImmutableDictionary();
  }

  public FluentImmutableDictionary put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public ImmutableDictionary toImmutableDictionary() {
    return ImmutableDictionary.of(entries);
  }
}
