// The example host's Spring config: the beans the platform gives the design guidance module (stands in for the platform).
package com.torneno.designguidance.example;

import com.torneno.cache.Cache;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.catalog.Catalog;
import com.torneno.core.expr.eval.Evaluator;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.environment.FeatureTogglesProvider;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.designguidance.DesignGuidanceSinkEnabledSupplier;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.expression.visitors.FunctionDocumentationHelper;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.designguidance.util.AppianObjectServiceCanViewHelper;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.services.objects.InMemoryObjectService;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Host beans: catalog-backed repositories, toggles, the current user, the expression cache, the design-object
 * service and the checks the module asks of its host, plus the expression-rule kind of design object
 * (converter, calculators, persister) and the evaluator of the commands.
 */
@Configuration
public class ExampleHostSpringConfig {
  /** Setting that turns the design guidance sink off (on by default). */
  public static final String SINK_ENABLED_PROPERTY = "designguidance.sink.enabled";
  public static final String DEFAULT_USER = "admin";

  @Bean
  public RuleRepository ruleRepository() {
    return Catalog.RULES;
  }

  @Bean
  public FeatureToggleClient featureToggleClient(List<FeatureToggleDefinition> featureToggleDefinitions) {
    return new FeatureToggleClient(featureToggleDefinitions);
  }

  @Bean
  public FeatureTogglesProvider featureTogglesProvider(FeatureToggleClient featureToggleClient) {
    return new FeatureTogglesProvider(featureToggleClient);
  }

  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider(new ServiceContext(DEFAULT_USER, Locale.US));
  }

  @Bean
  public Cache designGuidanceExpressionCache() {
    return new Cache();
  }

  @Bean
  public InMemoryObjectService objectService(ServiceContextProvider serviceContextProvider) {
    return new InMemoryObjectService(serviceContextProvider);
  }

  /**
   * The catalog's documented flag of the function of that name, whatever domain it is asked under (the module asks
   * for sys!name); a rule counts as documented, an unknown name as not.
   */
  @Bean
  public FunctionDocumentationHelper functionDocumentationHelper() {
    return (id, locale) -> {
      Evaluable function = Catalog.FUNCTIONS.getFunction(new Id(Domain.DEFAULT, id.getOriginalKey()));
      return function == null ? Catalog.RULES.getRuleById(id) != null : function.isDocumented();
    };
  }

  /** The module passes the object's uuid and type id; the design-object service answers for the current user. */
  @Bean
  public AppianObjectServiceCanViewHelper appianObjectServiceCanViewHelper(InMemoryObjectService objectService) {
    return objectService::canView;
  }

  @Bean
  public DesignGuidanceSinkEnabledSupplier designGuidanceSinkEnabledSupplier(Environment environment) {
    return () -> environment.getProperty(SINK_ENABLED_PROPERTY, Boolean.class, true);
  }

  @Bean
  public ExpressionRuleDtoConverter expressionRuleDtoConverter() {
    return new ExpressionRuleDtoConverter();
  }

  @Bean
  public ExpressionRuleGuidanceCalculator expressionRuleGuidanceCalculator(DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator) {
    return new ExpressionRuleGuidanceCalculator(designGuidanceExpressionCalculator);
  }

  @Bean
  public ExpressionRuleSecurityCalculator expressionRuleSecurityCalculator() {
    return new ExpressionRuleSecurityCalculator();
  }

  @Bean
  public ExpressionRulePersister expressionRulePersister(DesignGuidanceService designGuidanceService,
      DesignGuidancePersistenceHelper designGuidancePersistenceHelper, DesignGuidanceEvaluator designGuidanceEvaluator,
      DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService) {
    return new ExpressionRulePersister(designGuidanceService, designGuidancePersistenceHelper, designGuidanceEvaluator,
        designGuidanceObjectInfoHelperService);
  }

  @Bean
  public Evaluator evaluator(List<FunctionSupplier> functionSuppliers, List<ReactionFunction> reactions,
      ServiceContextProvider serviceContextProvider) {
    return new Evaluator(functionSuppliers, reactions, serviceContextProvider);
  }
}
