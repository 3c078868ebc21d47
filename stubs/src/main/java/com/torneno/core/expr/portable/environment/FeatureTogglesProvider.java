// Stands in for the host platform's feature toggles provider (the real one can't be had).
package com.torneno.core.expr.portable.environment;

import com.torneno.core.configuration.FeatureToggles;
import com.torneno.features.FeatureToggleClient;

/** Gives the current guidance switches, read from the toggle client. */
public class FeatureTogglesProvider {

  private final FeatureToggleClient featureToggleClient;

  public FeatureTogglesProvider(FeatureToggleClient featureToggleClient) {
    this.featureToggleClient = featureToggleClient;
  }

  public FeatureToggles getFeatureToggles() {
    return new FeatureToggles(featureToggleClient);
  }
}
