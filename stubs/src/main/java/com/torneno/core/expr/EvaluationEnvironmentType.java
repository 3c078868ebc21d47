// Stand-in for the host platform's expression language: where an expression may be evaluated.
package com.torneno.core.expr;

public enum EvaluationEnvironmentType {
  WEB, DYNAMIC_OFFLINE, DYNAMIC_OFFLINE_REEVALUATION_SCOPE, PORTALS
}
