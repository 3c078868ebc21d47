/*
 * Builds the top-most GuidanceTreeContext for one tree walk from the injected rule repository,
 * visitor helper source, documentation helper, service context and feature toggle client. Each
 * returned context starts with fresh caches and a null design object id; its descendants come from
 * childTreeContext.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.features.FeatureToggleClient;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public class GuidanceTreeContextProvider {
    private final RuleRepository ruleRepository;
    private final VisitorHelperProvider visitorHelperProvider;
    private final FunctionDocumentationHelper functionDocumentationHelper;
    private final ServiceContextProvider serviceContextProvider;
    private final FeatureToggleClient featureToggleClient;

    public GuidanceTreeContextProvider(
            RuleRepository ruleRepository,
            VisitorHelperProvider visitorHelperProvider,
            FeatureToggleClient featureToggleClient,
            FunctionDocumentationHelper functionDocumentationHelper,
            ServiceContextProvider serviceContextProvider) {
        this.ruleRepository = ruleRepository;
        this.visitorHelperProvider = visitorHelperProvider;
        this.featureToggleClient = featureToggleClient;
        this.functionDocumentationHelper = functionDocumentationHelper;
        this.serviceContextProvider = serviceContextProvider;
    }

    public GuidanceTreeContext newContext(
            Tree tree,
            Set<Id> variablesForThisScope,
            boolean isVariableDefinition,
            Map<String, Object> designObjects) {

        // Same as the full overload with an empty set of ids to ignore.
        return newContext(tree, variablesForThisScope, isVariableDefinition, designObjects, ImmutableSet.of());
    }

    public GuidanceTreeContext newContext(
            Tree tree,
            Set<Id> variablesForThisScope,
            boolean isVariableDefinition,
            Map<String, Object> designObjects,
            ImmutableSet<Id> idsToIgnore
    ) {
        // The order matters: tree(...) comes before isInsideTopLevelLocalVariablesCall, which
        // reads the tree id. Neither function repository is set, so each context fetches them from
        // the evaluation environment on first use. A visitor helper is requested and feature
        // toggles are read once per new context.
        return new GuidanceTreeContext.Builder()
                .tree(tree)
                .idsToIgnore(idsToIgnore)
                .designObjectId(null)
                .initialInScopeVariables(variablesForThisScope)
                .isExpressionVariableDefinition(isVariableDefinition)
                .designObjects(designObjects)
                .ruleRepository(ruleRepository)
                .serviceContextProvider(serviceContextProvider)
                .functionDocumentationHelper(functionDocumentationHelper)
                .visitorHelper(visitorHelperProvider.getVisitorHelper())
                .isInsideTopLevelLocalVariablesCall()
                .readFeatureToggles(featureToggleClient)
                .buildTopMostTreeContext();
    }
}
