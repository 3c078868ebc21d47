package com.torneno.designguidance.expression;

import com.torneno.core.expr.Id;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Results are expected to be cached per expression hash and context. The hash must be present
 * whenever the expression is non-empty.
 */
public interface DesignGuidanceExpressionCalculator {
  /**
   * Calculates a set of DesignGuidance for an expression
   *
   * @param expression the text of the expression the guidance is for
   * @param expressionHash A unique hash for the expression
   * @param inScopeVariables a Set of Ids that are within the scope of the expression being evaluated
   * @param isVariableDefinition a flag to designate the expression being evaluated is the declaration of a variable
   * @return a list of {@link DesignGuidanceExpression}s to be surfaced to the user
   */
  List<DesignGuidanceExpression> getExpressionGuidance(
      String expression, String expressionHash, ImmutableSet<Id> inScopeVariables, boolean isVariableDefinition
  ) throws Exception;

  /**
   * Calculates a set of DesignGuidance for an expression
   *
   * @param expression the text of the expression the guidance is for
   * @param expressionHash A unique hash for the expression
   * @param inScopeVariables a Set of Ids that are within the scope of the expression being evaluated
   * @param isVariableDefinition a flag to designate the expression being evaluated is the declaration of a variable
   * @param designObjects a Map of design objects that will be stored in the guidance tree context.
   * @return a list of {@link DesignGuidanceExpression}s to be surfaced to the user
   */
  List<DesignGuidanceExpression> getExpressionGuidance(
      String expression, String expressionHash, ImmutableSet<Id> inScopeVariables, boolean isVariableDefinition,
      Map<String, Object> designObjects, ImmutableSet<Id> idsToIgnore, Set<DesignGuidanceEnvironment> supportedEnvironments
  ) throws Exception;

  /**
   * The Key to be added to the cache key when the isVariableDefinition boolean is true
   */
  String TRUE_KEY = "T";

  /**
   * The Key to be added to the cache key when the isVariableDefinition boolean is false
   */
  String FALSE_KEY = "F";

  /**
   * An interface field, so it is implicitly static and final. It applies to the short overload and
   * whenever the environment set is null.
   */
  Set<DesignGuidanceEnvironment> defaultSupportedEnvironments = EnumSet.of(DesignGuidanceEnvironment.LOW_CODE_PLATFORM);
}
