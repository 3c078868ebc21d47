// Stands in for the host platform's design guidance switches (the real one can't be had).
package com.torneno.core.configuration;

import com.torneno.features.FeatureToggleClient;

/**
 * The guidance switches, read from the toggle client under the keys below; each is on unless a setting turns
 * it off.
 */
public class FeatureToggles {

  private static final String GUIDANCE = "ae.design-guidance.enabled";
  private static final String PROCESS_MODEL = "ae.design-guidance.process-model";
  private static final String DATATYPE = "ae.design-guidance.datatype";
  public static final String EXPRESSION_RULE = "ae.design-guidance.expression-rule";
  private static final String INTERFACE = "ae.design-guidance.interface";
  private static final String OUTBOUND_INTEGRATION = "ae.design-guidance.outbound-integration";
  private static final String WEB_API = "ae.design-guidance.web-api";
  private static final String SITE = "ae.design-guidance.site";
  private static final String RECORD_TYPE = "ae.design-guidance.record-type";
  private static final String DECISION = "ae.design-guidance.decision";

  private final FeatureToggleClient client;

  public FeatureToggles(FeatureToggleClient client) {
    this.client = client;
  }

  private boolean on(String key) {
    return client.isFeatureEnabled(key, true);
  }

  public boolean isGuidanceEnabled() {
    return on(GUIDANCE);
  }

  public boolean isProcessModelGuidanceEnabled() {
    return on(PROCESS_MODEL);
  }

  public boolean isDatatypeDesignGuidanceEnabled() {
    return on(DATATYPE);
  }

  public boolean isExpressionRuleExpressionGuidanceEnabled() {
    return on(EXPRESSION_RULE);
  }

  public boolean isInterfaceExpressionGuidanceEnabled() {
    return on(INTERFACE);
  }

  public boolean isOutboundIntegrationExpressionGuidanceEnabled() {
    return on(OUTBOUND_INTEGRATION);
  }

  public boolean isWebApiExpressionGuidanceEnabled() {
    return on(WEB_API);
  }

  public boolean isSiteExpressionGuidanceEnabled() {
    return on(SITE);
  }

  public boolean isRecordTypeExpressionGuidanceEnabled() {
    return on(RECORD_TYPE);
  }

  public boolean isDecisionExpressionGuidanceEnabled() {
    return on(DECISION);
  }
}
