/*
 * Reports each call to a system rule, function or special function whose supported evaluation
 * environments lack the target environment, skipping any marked system-only. Each finding is built
 * with the configured guidance key, MEDIUM severity and the called name as its single custom
 * parameter, which UnsupportedFunctionParameterFormatter groups by name. createChildVisitor passes
 * the key, target environment and design guidance environment on unchanged, so every nested
 * visitor checks against the same target.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class UnsupportedFunctionTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    public static final String UNSUPPORTED_OFFLINE_FUNCTION_KEY
            = "sysrule.designGuidance.expressions.unsupportedOfflineFunction";

    public static final String UNSUPPORTED_BASE_INTERFACE_OFFLINE_FUNCTION_KEY
            = "sysrule.designGuidance.expressions.unsupportedBaseInterfaceOfflineFunction";

    public static final String UNSUPPORTED_PORTAL_FUNCTION_KEY
            = "sysrule.designGuidance.expressions.unsupportedPortalFunction";

    /**
     * Supplied by the caller rather than fixed, so getExpressionDesignGuidanceKey and every built
     * guidance use whatever key was passed in.
     */
    private final String guidanceKey;
    private final EvaluationEnvironmentType targetEnvironment;
    private final DesignGuidanceEnvironment designGuidanceEnvironment;

    public UnsupportedFunctionTreeVisitor(
            GuidanceTreeContext treeContext,
            String guidanceKey,
            EvaluationEnvironmentType targetEnvironment,
            DesignGuidanceEnvironment designGuidanceEnvironment
    ) {
        super(treeContext);
        this.guidanceKey = guidanceKey;
        this.targetEnvironment = targetEnvironment;
        this.designGuidanceEnvironment = designGuidanceEnvironment;
    }

    public void visit(FreeformRule ruleTree) {
        Optional<Rule> ruleOptional = treeContext.getRuleWithEvolution(ruleTree.getId());
        // Rules that cannot be resolved, even after evolution, produce no guidance.
        if (!ruleOptional.isPresent()) {
            return;
        }
        Rule rule = ruleOptional.get();
        // Only system rules are checked; any other rule is skipped here.
        if (!rule.isSystem()) {
            return;
        }
        // Both conditions must hold: a rule lacking the target environment is still not reported
        // if it is system-only.
        if (!rule.getSupportedEvaluationEnvironmentTypes().contains(targetEnvironment) && !rule.isSystemOnly()) {
            recommendations.add(buildGuidance(ruleTree.getSource(), ruleTree.getName()));
        }
    }

    public void visit(FunctionCall functionCall) {
        Evaluable function = treeContext.getFunction(functionCall.getId());
        if (function == null) {
            // Calls that do not resolve to a function fall back to a plugin replacement; if
            // neither resolves, the call is ignored.
            function = treeContext.getPluginReplacementFunction(functionCall.getId());
            if (function == null) {
                return;
            }
        }
        if (!function.getSupportedEvaluationEnvironmentTypes().contains(targetEnvironment) && !function.isSystemOnly()) {
            recommendations.add(buildGuidance(functionCall.getSource(), functionCall.getName()));
        }
    }

    public void visit(SpecialFunction specialFunction) {
        // Unlike FunctionCall, special functions have no plugin-replacement fallback.
        Evaluable function = treeContext.getFunction(specialFunction.getId());
        if (function == null) {
            return;
        }
        if (!function.getSupportedEvaluationEnvironmentTypes().contains(targetEnvironment) && !function.isSystemOnly()) {
            recommendations.add(buildGuidance(specialFunction.getSource(), specialFunction.getName()));
        }
    }

    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        return new UnsupportedFunctionTreeVisitor((GuidanceTreeContext) childTreeContext, guidanceKey, targetEnvironment, designGuidanceEnvironment);
    }

    @Override
    public String getExpressionDesignGuidanceKey() {
        return guidanceKey;
    }

    @Override
    public RecommendationSeverity getSeverity() {
        return RecommendationSeverity.MEDIUM;
    }

    @Override
    public Set<DesignGuidanceEnvironment> getDesignGuidanceEnvironments() {
        // Limits this check to the single design guidance environment given at construction.
        return EnumSet.of(designGuidanceEnvironment);
    }

    private DesignGuidanceExpression buildGuidance(TokenText functionToken, String functionName) {
        return DesignGuidanceExpressionBuilder.builder()
                .designGuidanceKey(guidanceKey)
                .startLine(functionToken.getLine() - 1L)
                .startChar((long) functionToken.getBeginIndexColumn(true))
                .endLine(functionToken.getEndLine(true) - 1L)
                .endChar((long) functionToken.getEndIndexColumn(true))
                .guidanceSeverity(getSeverity()).customParameters(List.of(functionName))
                .build();
    }

}
