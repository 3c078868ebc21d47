/*
 * Registers the design guidance script functions and reactions as Spring beans and bundles four of
 * the functions into one FunctionSupplier keyed by each function's FN_ID. The evaluator and
 * expression calculator come from the imported evaluation configuration or other beans, and the
 * autowired service and persistence helper are shared by the functions and reactions built here.
 * Spring builds each function bean first and passes it into designGuidanceFunctions, so the
 * supplier holds the same instances the container manages.
 */
package com.torneno.designguidance;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluationSpringConfig;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.function.CalculateExpressionGuidance;
import com.torneno.designguidance.function.CalculateGuidanceForDtoFunction;
import com.torneno.designguidance.function.GetPersistedGuidanceForObject;
import com.torneno.designguidance.function.LogGuidanceDiffsOnLoadFunction;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.reactions.DismissGuidanceReaction;
import com.torneno.designguidance.reactions.UpdateGuidanceDismissalCreateIfNotExistReaction;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.designguidance.util.AppianObjectServiceCanViewHelper;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(DesignGuidanceEvaluationSpringConfig.class)
public class DesignGuidanceFunctionSpringConfig {

  @Autowired
  private DesignGuidanceService designGuidanceService;

  @Autowired
  private DesignGuidancePersistenceHelper designGuidancePersistenceHelper;

  /**
   * Each function is registered under its own FN_ID. The Guava builder throws
   * IllegalArgumentException at build time if two functions share an Id, so a new function needs a
   * distinct FN_ID before it is added here.
   */
  @Bean
  public FunctionSupplier designGuidanceFunctions(CalculateGuidanceForDtoFunction calculateGuidanceForDtoFunction,
      GetPersistedGuidanceForObject getPersistedGuidanceForObject, LogGuidanceDiffsOnLoadFunction logGuidanceDiffsOnLoadFunction,
      CalculateExpressionGuidance calculateExpressionGuidance) {

    ImmutableMap<Id,Function> functions = ImmutableMap.<Id,Function>builder()
        .put(CalculateGuidanceForDtoFunction.FN_ID, calculateGuidanceForDtoFunction)
        .put(GetPersistedGuidanceForObject.FN_ID, getPersistedGuidanceForObject)
        .put(LogGuidanceDiffsOnLoadFunction.FN_ID, logGuidanceDiffsOnLoadFunction)
        .put(CalculateExpressionGuidance.FN_ID, calculateExpressionGuidance)
        .build();

    return new FunctionSupplier(functions);
  }

  @Bean
  public CalculateGuidanceForDtoFunction calculateGuidanceForObjectFunction(DesignGuidanceEvaluator evaluator) {
    // Both this function and the create-if-not-exist reaction build their entities from the
    // factory the service exposes, not from a separate bean.
    return new CalculateGuidanceForDtoFunction(designGuidanceService.getDesignGuidanceBuilderFactory(), evaluator);
  }

  @Bean
  public GetPersistedGuidanceForObject getPersistedGuidanceForObject(AppianObjectServiceCanViewHelper appianObjectServiceCanViewHelper) {
    // The view helper is injected so the function can return an empty list instead of guidance the
    // caller cannot see.
    return new GetPersistedGuidanceForObject(designGuidanceService, appianObjectServiceCanViewHelper);
  }

  @Bean
  LogGuidanceDiffsOnLoadFunction logExceptionOnLoadFunction() {
    return new LogGuidanceDiffsOnLoadFunction();
  }

  @Bean
  public DismissGuidanceReaction dismissGuidanceReaction() {
    return new DismissGuidanceReaction(designGuidanceService);
  }

  @Bean
  public UpdateGuidanceDismissalCreateIfNotExistReaction dismissGuidanceCreateIfNotExistReaction() {
    // Unlike dismissGuidanceReaction, this reaction does not use the service directly and writes
    // through the persistence helper.
    return new UpdateGuidanceDismissalCreateIfNotExistReaction(designGuidanceService.getDesignGuidanceBuilderFactory(), designGuidancePersistenceHelper);
  }

  @Bean
  public CalculateExpressionGuidance calculateExpressionRecommendations(DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator) {
    return new CalculateExpressionGuidance(designGuidanceExpressionCalculator);
  }


}
