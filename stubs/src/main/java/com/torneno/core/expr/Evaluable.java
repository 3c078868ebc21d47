// Stand-in for the host platform's expression language: what the catalog knows of a function or rule.
package com.torneno.core.expr;

import java.util.Set;

public class Evaluable {
  private final Id id;
  private final String[] keywords;
  private final Set<EvaluationEnvironmentType> environments;
  private final boolean systemOnly;
  private final boolean documented;

  public Evaluable(Id id, String[] keywords, Set<EvaluationEnvironmentType> environments, boolean systemOnly, boolean documented) {
    this.id = id;
    this.keywords = keywords;
    this.environments = environments;
    this.systemOnly = systemOnly;
    this.documented = documented;
  }

  public Id getId() {
    return id;
  }

  public String[] getKeywords() {
    return keywords;
  }

  public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
    return environments;
  }

  public boolean isSystemOnly() {
    return systemOnly;
  }

  public boolean isDocumented() {
    return documented;
  }
}
