/*
 * Works out design guidance for a single expression and returns it as a list of
 * DesignGuidanceExpression records. eval checks that there are exactly four arguments. It reads
 * any dismissed guidance keys from the evaluation state, and getExpressionGuidance turns the
 * bindings dictionary, flag and environment names into inputs for the expression calculator.
 * Results whose key was dismissed are dropped, and each one left gets a localized tooltip. A
 * Prometheus histogram times every call, including the one where the calculation fails and an
 * empty list comes back.
 */
package com.torneno.designguidance.function;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvalState;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignGuidanceExpressionConstants;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.util.FluentFieldAddressable;
import com.torneno.core.util.FluentValueList;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.metrics.DesignGuidancePrometheusMetricsCollector;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import io.prometheus.client.Histogram;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class CalculateExpressionGuidance extends Function {

  private static final Logger LOG = Logger.getLogger(CalculateExpressionGuidance.class);
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "appdesigner_calculateExpressionGuidance");

  /**
   * Evaluation-state slot for keys the user has dismissed. It is read only when it holds a
   * non-null list of strings.
   */
  static final EvalState.Key<Value> DISMISSED_GUIDANCE_EVALSTATE_KEY = EvalState.generateNameKey("dismissedGuidanceKeys");

  /**
   * Positional parameter order. eval reads values[0] to values[3] in this order and needs exactly
   * four arguments.
   */
  private static final String[] KEYWORDS = { "expression", "bindings", "isVariableDefinition", "supportedEnvironments" };

  public static final String DESIGN_GUIDANCE_BUNDLE = "text.java.com.torneno.core.design-guidance.resources";
  public static final String TOOLTIP_SUFFIX = "tooltip";
  static final String NAME_KEY = "name";

  private final transient DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator;

  /**
   * Matches a name that starts and ends with a single quote and has at least one character between
   * them. With matches(), "'total'" gives "total", while "''" does not match and is kept as is.
   */
  private static final Pattern wrappedInQuotesPattern = Pattern.compile("^'(.+)'");

  public CalculateExpressionGuidance(DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator) {
    setKeywords(KEYWORDS);
    this.designGuidanceExpressionCalculator = designGuidanceExpressionCalculator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    // Rejects any call that does not have exactly four arguments, before the timer starts.
    ParameterCountException.check(values, KEYWORDS.length, KEYWORDS.length);

    Histogram.Timer histogramTimer = DesignGuidancePrometheusMetricsCollector.expressionGuidanceSailFunctionTimeHistogram.startTimer();

    Optional<Value> dismissedGuidanceOptional = evalPath.getEvalState(DISMISSED_GUIDANCE_EVALSTATE_KEY);
    // If the state entry is missing, null or of another type, the set is empty and nothing is
    // filtered out.
    ImmutableSet<String> dismissedGuidanceKeys = dismissedGuidanceOptional.isPresent() && !dismissedGuidanceOptional.get().isNull() &&
        dismissedGuidanceOptional.get().getLongType().equals(AppianTypeLong.LIST_OF_STRING) ?
        ImmutableSet.copyOf((String[]) dismissedGuidanceOptional.get().getValue()) :
        ImmutableSet.of();

    List<DesignGuidanceExpression> visitorResults;

    try {
      // No Ids are ignored on this path. values[3] is cast to a list of strings, and a failed cast
      // is caught below like any other error.
      visitorResults = getExpressionGuidance(values[0], values[1], values[2], ImmutableSet.of(), Type.LIST_OF_STRING.cast(values[3], context));
    } catch(Exception e) {
      LOG.debug("Will return no recommendations, because it can not parse expression: \n" + values[0], e);
      histogramTimer.observeDuration();
      return Type.getType(DesignGuidanceExpressionConstants.QNAME).listOf().valueOf(new com.torneno.core.data.Record[0]);
    }

    // Dismissed keys are removed before tooltips are looked up, so no bundle lookup is done for
    // guidance that will be dropped. setGuidanceTooltip changes the calculator's objects in place.
    List<DesignGuidanceExpression> recommendations = visitorResults.stream()
        .filter(guidance -> !dismissedGuidanceKeys.contains(guidance.getDesignGuidanceKey()))
        .map(guidance -> {
          guidance.setGuidanceTooltip(i18nTooltip(guidance.getDesignGuidanceKey(), context.getLocale()));
          return guidance;
        })
        .collect(Collectors.toList());

    com.torneno.core.data.Record[] recommendationRecords = recommendations.stream()
        .map(guidance -> (com.torneno.core.data.Record)guidance.toValue().getValue())
        .toArray(com.torneno.core.data.Record[]::new);

    try {
      return Type.getType(DesignGuidanceExpressionConstants.QNAME).listOf().valueOf(recommendationRecords);
    } finally {
      double duration = histogramTimer.observeDuration();
      LOG.debug("Time to complete evaluation: " + duration);
    }
  }

  private List<DesignGuidanceExpression> getExpressionGuidance(
      Value<String> expression,
      Value<Dictionary> bindingsDict,
      Value<Boolean> isVariableDefinitionValue,
      ImmutableSet<Id> idsToIgnore,
      Value<String[]> supportedEnvironments)
      throws Exception {

    ImmutableSortedSet<Id> inScopeVariables;
    // A null or non-dictionary bindings argument means no in-scope variables, instead of an error.
    if (Value.isNull(bindingsDict) || !Type.DICTIONARY.equals(bindingsDict.getType())) {
      inScopeVariables = ImmutableSortedSet.of();
    } else {
      inScopeVariables = getInScopeVariables(bindingsDict);
    }

    // A null flag counts as false.
    boolean isVariableDefinition = Value.isNull(isVariableDefinitionValue) ? false : isVariableDefinitionValue.booleanValue();
    Set<DesignGuidanceEnvironment> supportedEnvironmentSet  = EnumSet.noneOf(DesignGuidanceEnvironment.class);

    // Each name must match a DesignGuidanceEnvironment constant exactly. If not, valueOf throws,
    // and eval turns that into an empty result. A null argument falls back to the calculator's
    // default set, while an empty list leaves the set empty.
    if (!Value.isNull(supportedEnvironments)) {
      for (String envString : supportedEnvironments.getValue()) {
        supportedEnvironmentSet.add(DesignGuidanceEnvironment.valueOf(envString));
      }
    } else {
      supportedEnvironmentSet = DesignGuidanceExpressionCalculator.defaultSupportedEnvironments;
    }

    // When the bindings value is a Map, the calculator gets a HashMap copy of it; otherwise it
    // gets null. The expression's 64-bit hash is passed along with its text.
    return designGuidanceExpressionCalculator.getExpressionGuidance(
        expression.toString(),
        expression.get64BitHash(),
        inScopeVariables,
        isVariableDefinition,
        bindingsDict.getValue() instanceof Map ? new HashMap<>((Map)bindingsDict.getValue()) : null,
        idsToIgnore,
        supportedEnvironmentSet
        );
  }

  /**
   * Treats each dictionary key as a domain name. Its entry can be a single binding or a non-empty
   * list of bindings, and null entries and empty lists add nothing. For example, key "local"
   * holding a list whose entries are named "a" and "'b'" gives Ids in that domain for "a" and "b".
   * The sorted builder orders the Ids naturally.
   */
  static ImmutableSortedSet<Id> getInScopeVariables(Value value) {
    ImmutableSortedSet.Builder<Id> inScopeVariablesBuilder = ImmutableSortedSet.naturalOrder();
    Dictionary bindings = (Dictionary)value.getValue();
    final Iterator iterator = bindings.keys().iterator();
    while (iterator.hasNext()) {
      String domain = (String)iterator.next();
      Value domainEntriesValue = bindings.getValue(domain).getRuntimeValue();
      if (!Value.isNull(domainEntriesValue)) {

        if (domainEntriesValue.getType().isListType() && !Value.isEmptyList(domainEntriesValue)) {

          FluentValueList fluentValueList = FluentValueList.createFromExisting(domainEntriesValue);
          for (Value binding : fluentValueList) {
            getBindingNameFromFieldAddressableValue(binding)
              .ifPresent(bindingName -> inScopeVariablesBuilder.add(new Id(Domain.getDomain(domain), bindingName)));
          }
          // A non-empty list has been handled here, so skip the single-value check below.
          continue;
        }
        // An empty list reaches this point and is skipped, because it is still a list type.
        if (!domainEntriesValue.getType().isListType()) {
          getBindingNameFromFieldAddressableValue(domainEntriesValue)
            .ifPresent(bindingName -> inScopeVariablesBuilder.add(new Id(Domain.getDomain(domain), bindingName)));
        }
      }
    }
    return inScopeVariablesBuilder.build();
  }

  /**
   * A plain string value is used as the name itself. Any other value must have a "name" field. An
   * empty name or any exception gives an empty Optional, and exceptions are logged as warnings.
   */
  private static Optional<String> getBindingNameFromFieldAddressableValue(Value value) {
    try {
        String name = AppianTypeLong.STRING.equals(value.getLongType()) ?
            value.getValue().toString() :
            FluentFieldAddressable.FACTORY.create(value).get(NAME_KEY).toString();

        if (Strings.isNullOrEmpty(name)) {
            return Optional.empty();
          }

        Matcher m = wrappedInQuotesPattern.matcher(name);
        if(m.matches()) {
          return Optional.of(m.group(1));
        }

        return Optional.of(name);
      } catch (Exception e) {
        LOG.warn("Got an error while trying to get bindings from dictionary", e);
        return Optional.empty();
      }
  }

  /**
   * The bundle key is the guidance key followed by ".tooltip"; for example, key "k" is looked up
   * as "k.tooltip" in the caller's locale.
   */
  private String i18nTooltip(String recommendationKey, Locale locale) {
    return ResourceFromBundleAppianInternal.getInternationalizedValue(
        DESIGN_GUIDANCE_BUNDLE,
        String.join(".", recommendationKey, TOOLTIP_SUFFIX),
        locale,
        new Object[0]);
  }

}
