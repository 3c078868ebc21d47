// Stands in for the host platform's feature toggle definition (the real one can't be had).
package com.torneno.features.internal;

/** A feature toggle key with the value it has when no setting is given. */
public class FeatureToggleDefinition {

  private final String key;
  private final boolean defaultValue;

  public FeatureToggleDefinition(String key, boolean defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public String getKey() {
    return key;
  }

  public boolean getDefaultValue() {
    return defaultValue;
  }
}
