/*
 * Spring configuration that wires up expression design guidance. Each
 * DesignGuidanceTreeVisitorProvider bean is a factory that takes a tree context and returns a
 * visitor. Spring gathers all of these beans into one list and passes it to
 * designGuidanceExpressionCalculator, together with a Cache and the GuidanceTreeContextProvider.
 * For each expression that misses the cache, the calculator builds a tree context and asks every
 * provider for a fresh visitor. The helper, formatter and feature toggle beans support those
 * visitors and contexts.
 */
package com.torneno.designguidance.expression;

import com.torneno.cache.Cache;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.designguidance.expression.visitors.DynamicOfflinePartiallySupportedFunctionTreeVisitor;
import com.torneno.designguidance.expression.visitors.FunctionDocumentationHelper;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContextProvider;
import com.torneno.designguidance.expression.visitors.InvalidKeywordSyntaxVisitor;
import com.torneno.designguidance.expression.visitors.MissingDomainTreeVisitor;
import com.torneno.designguidance.expression.visitors.MissingKeywordSyntaxTreeVisitor;
import com.torneno.designguidance.expression.visitors.OutOfScopeVariableTreeVisitor;
import com.torneno.designguidance.expression.visitors.PartiallySupportedPrecedentOfflineFunctionTreeVisitor;
import com.torneno.designguidance.expression.visitors.UnrecognizedKeywordTreeVisitor;
import com.torneno.designguidance.expression.visitors.UnsupportedFunctionParameterFormatter;
import com.torneno.designguidance.expression.visitors.UnsupportedFunctionTreeVisitor;
import com.torneno.designguidance.expression.visitors.UnusedLocalVariableTreeVisitor;
import com.torneno.designguidance.expression.visitors.UsesUndocumentedFunctionTreeVisitor;
import com.torneno.designguidance.expression.visitors.VisitorHelper;
import com.torneno.designguidance.expression.visitors.VisitorHelperProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceExpressionSpringConfig {

  /**
   * Key used to register the feature toggle defined below.
   */
  public static final String UNSUPPORTED_PORTAL_FUNCTION_GUIDANCE_TOGGLE_KEY = "ae.portals-foundations.unsupported-portal-function";

  @Bean
  public DesignGuidanceTreeVisitorProvider outOfScopeVariableTreeVisitorProvider () {
    // Every DesignGuidanceTreeVisitorProvider bean is injected into the calculator's visitor list.
    // Adding or removing such a bean turns that visitor on or off.
    return OutOfScopeVariableTreeVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider missingKeywordSyntaxTreeVisitorProvider () {
    // The constructor reference can serve as a provider because the calculator calls
    // provider.newInstance with only the tree context. So the visitor class needs a constructor
    // that takes just that context.
    return MissingKeywordSyntaxTreeVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider invalidKeywordSyntaxTreeVisitor() {
    return InvalidKeywordSyntaxVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider unrecognizedKeywordTreeVisitor () {
    return UnrecognizedKeywordTreeVisitor::new;
  }

  /**
   * The lambda binds the fixed arguments once, while the tree context comes from each call. Every
   * uncached calculation therefore gets a new visitor that carries these same settings.
   */
  @Bean
  public DesignGuidanceTreeVisitorProvider unsuppportedOfflineFunctionTreeVisitor () {
    // Same visitor class as the next two beans. They differ only in message key, evaluation
    // environment type and guidance environment.
    return (treeContext) -> new UnsupportedFunctionTreeVisitor(treeContext, "sysrule.designGuidance.expressions.unsupportedOfflineFunction", EvaluationEnvironmentType.DYNAMIC_OFFLINE, DesignGuidanceEnvironment.DYNAMIC_OFFLINE);
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider unsupportedBaseInterfaceOfflineFunctionTreeVisitor () {
    // Uses the same evaluation environment as the plain offline bean but reports for the
    // base-interface guidance environment.
    return (treeContext) -> new UnsupportedFunctionTreeVisitor(treeContext, "sysrule.designGuidance.expressions.unsupportedBaseInterfaceOfflineFunction", EvaluationEnvironmentType.DYNAMIC_OFFLINE, DesignGuidanceEnvironment.DYNAMIC_OFFLINE_BASE_INTERFACE);
  }

  /**
   * Calls that ask for no PORTALS environment keep this visitor only if it is not a
   * DesignGuidanceExpressionAbstractTreeVisitor, because of the calculator's environment filter.
   */
  @Bean
  public DesignGuidanceTreeVisitorProvider unsuppportedPortalFunctionTreeVisitor() {
    // Reports under the PORTALS guidance environment.
    return (treeContext) -> new UnsupportedFunctionTreeVisitor(treeContext, "sysrule.designGuidance.expressions.unsupportedPortalFunction", EvaluationEnvironmentType.PORTALS, DesignGuidanceEnvironment.PORTALS);
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider partiallySupportedPrecedentOfflineFunctionTreeVisitor () {
    return PartiallySupportedPrecedentOfflineFunctionTreeVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider usesUndocumentedFunction () {
    return UsesUndocumentedFunctionTreeVisitor::new;
  }

  @Bean
  public GuidanceTreeContextProvider expressionGuidanceTreeContextProvider(
      RuleRepository ruleRepository,
      VisitorHelperProvider visitorHelperProvider,
      FeatureToggleClient featureToggleClient,
      FunctionDocumentationHelper functionDocumentationHelper,
      ServiceContextProvider serviceContextProvider) {

    // A single provider holds the shared collaborators for the whole application. The calculator
    // calls newContext on it once per uncached expression, so visitors reach these services
    // through the context rather than through Spring.
    return new GuidanceTreeContextProvider(ruleRepository, visitorHelperProvider, featureToggleClient,
        functionDocumentationHelper, serviceContextProvider);
  }

  @Bean
  public VisitorHelperProvider visitorHelperProvider(RuleRepository ruleRepository) {
    // Each call to the provider builds a new VisitorHelper, but every helper wraps the same
    // RuleRepository bean.
    return () -> new VisitorHelper(ruleRepository);
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider unusedLocalVariableTreeVisitor () {
    // Like the other method-reference beans, this yields a new visitor for each uncached
    // calculation. Nothing built here lives beyond one parse tree.
    return UnusedLocalVariableTreeVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider missingDomainTreeVisitor () {
    return MissingDomainTreeVisitor::new;
  }

  @Bean
  public DesignGuidanceTreeVisitorProvider
  dynamicOfflinePartiallySupportedFunctionTreeVisitor() {
    // The bean name is the method name, so renaming the method renames the bean. It still reaches
    // the calculator, because list injection collects beans by type.
    return DynamicOfflinePartiallySupportedFunctionTreeVisitor::new;
  }

  /**
   * The key constant is public so that code elsewhere can check this toggle by the same string.
   */
  @Bean
  public FeatureToggleDefinition unsupportedPortalFunctionGuidanceToggle() {
    // Registers the toggle under UNSUPPORTED_PORTAL_FUNCTION_GUIDANCE_TOGGLE_KEY.
    return new FeatureToggleDefinition(UNSUPPORTED_PORTAL_FUNCTION_GUIDANCE_TOGGLE_KEY, true);
  }

  /**
   * Receives all visitor provider beans as one list. Spring may match the parameter name to pick
   * among several Cache beans, so renaming it can change which cache is injected.
   */
  @Bean
  public DesignGuidanceExpressionCalculator designGuidanceExpressionCalculator(
      List<DesignGuidanceTreeVisitorProvider> visitorProviders,
      Cache designGuidanceExpressionCache,
      GuidanceTreeContextProvider guidanceTreeContextProvider
  ) {
    // Cache keys are built from the expression hash and the call's inputs only, never from the set
    // of visitor beans. Adding or removing a visitor bean leaves existing keys unchanged.
    return new DesignGuidanceExpressionCalculatorImpl(visitorProviders, designGuidanceExpressionCache,
        guidanceTreeContextProvider);
  }

  @Bean
  public UnsupportedFunctionParameterFormatter unsupportedFunctionParameterFormatter () {
    // The formatter takes no dependencies, and one instance is shared by every bean that injects
    // it.
    return new UnsupportedFunctionParameterFormatter();
  }

}
