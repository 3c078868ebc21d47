// Stands in for the host platform's cache (the real one can't be had).
package com.torneno.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An in-memory cache. */
public class Cache {

  private final Map<Object, Object> entries = new ConcurrentHashMap<>();

  /** The cached value, or null. */
  public Object get(Object key) {
    return entries.get(key);
  }

  /** Stores the value, without returning the one replaced. */
  public void fastPut(Object key, Object value) {
    entries.put(key, value);
  }
}
