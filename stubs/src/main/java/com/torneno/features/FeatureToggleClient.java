// Stands in for the host platform's feature toggle client (the real one can't be had).
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feature toggles: a key is on or off by its setting (set by the host), else by the default of its registered
 * definition, else off.
 */
public class FeatureToggleClient {

  private final Map<String, Boolean> settings = new ConcurrentHashMap<>();
  private final Map<String, Boolean> defaults = new ConcurrentHashMap<>();

  public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
    definitions.forEach(d -> defaults.put(d.getKey(), d.getDefaultValue()));
  }

  public void setFeatureEnabled(String key, boolean enabled) {
    settings.put(key, enabled);
  }

  public boolean isFeatureEnabled(String key) {
    return isFeatureEnabled(key, false);
  }

  /** The setting, else the definition's default, else the given fallback. */
  public boolean isFeatureEnabled(String key, boolean fallback) {
    Boolean setting = settings.get(key);
    return setting != null ? setting : defaults.getOrDefault(key, fallback);
  }
}
