package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import javax.xml.namespace.QName;

/**
 * Answers the lookups of GuidanceTreeContext from the host's rule and function repositories and its
 * type registry. GuidanceTreeContext caches each answer per id for one walk.
 */
public class VisitorHelper {
  private final RuleRepository ruleRepository;

  public VisitorHelper(RuleRepository ruleRepository) {
    this.ruleRepository = ruleRepository;
  }

  /** The rule's parameter names, or null when no rule has this id. */
  public List<String> getVisibleRuleParametersById(Id id) {
    Rule rule = ruleRepository.getRuleById(id);
    return rule == null ? null : keywords(rule);
  }

  /** The function's keywords, or null when the function is unknown. */
  public List<String> getFunctionKeywords(Id id) {
    return keywords(EvaluationEnvironment.getFunctionRepository().getFunction(id));
  }

  /** The plugin function's keywords, or null when the plugin function is unknown. */
  public List<String> getPluginFunctionKeywords(Id id) {
    return keywords(EvaluationEnvironment.getPluginReplacementFunctionRepository().getFunction(id));
  }

  /** The field names of the data type that type!X names, or null when there is no such data type. */
  public List<String> getTypeKeywords(Id id) {
    try {
      Type type = Type.getType(new QName(Type.NAMESPACE, id.getOriginalKey()));
      return type.isRecordType() ? type.getFieldNames() : null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public Optional<Rule> getRuleWithEvolution(Id id) {
    return Optional.ofNullable(ruleRepository.getRuleById(id));
  }

  /**
   * The id with the domain it resolves to: a function first, then a rule, then a plugin function.
   * For example, sum gives fn!sum. Null when nothing resolves.
   */
  public Id getEvolvedFunctionIdWithDomain(Id id) {
    Evaluable found = EvaluationEnvironment.getFunctionRepository().getFunction(id);
    if (found == null) {
      found = ruleRepository.getRuleById(id);
    }
    if (found == null) {
      found = EvaluationEnvironment.getPluginReplacementFunctionRepository().getFunction(id);
    }
    return found == null ? null : found.getId();
  }

  /** True when the system function repository holds this id; the locale is not needed for that. */
  public boolean isSystemFunction(Id id, Locale locale) {
    return EvaluationEnvironment.getFunctionRepository().getFunction(id) != null;
  }

  private static List<String> keywords(Evaluable evaluable) {
    return evaluable == null || evaluable.getKeywords() == null ? null : Arrays.asList(evaluable.getKeywords());
  }
}
