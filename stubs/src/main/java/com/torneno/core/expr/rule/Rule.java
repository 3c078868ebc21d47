// Stand-in for the host platform's expression language: a rule: a system rule (a!, sys!) or a custom rule (rule!).
package com.torneno.core.expr.rule;

import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;

import java.util.Map;
import java.util.Set;

public class Rule extends Evaluable {
  private final Map<String, Set<Id>> deferredBindings;

  /** deferredBindings: lower-cased parameter name to the ids that input binds (e.g. fv!item). */
  public Rule(Id id, String[] parameterNames, Map<String, Set<Id>> deferredBindings,
      Set<EvaluationEnvironmentType> environments, boolean systemOnly, boolean documented) {
    super(id, parameterNames, environments, systemOnly, documented);
    this.deferredBindings = deferredBindings;
  }

  public String[] getParameterNames() {
    return getKeywords();
  }

  public Map<String, Set<Id>> getDeferredBindingsIds() {
    return deferredBindings;
  }

  /** True for a rule of the platform, false for a custom rule!. */
  public boolean isSystem() {
    return !getId().getDomain().isCustom();
  }
}
