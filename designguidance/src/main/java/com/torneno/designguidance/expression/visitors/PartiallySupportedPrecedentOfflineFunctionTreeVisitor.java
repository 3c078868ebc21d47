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

/**
 * Warn against using functions that are only partially supported in mobile precedent offline.
 * If a {@link Rule} or {@link Evaluable}'s available {@link EvaluationEnvironmentType} contains
 *
 * {@link EvaluationEnvironmentType#DYNAMIC_OFFLINE} but not {@link EvaluationEnvironmentType#DYNAMIC_OFFLINE_REEVALUATION_SCOPE}
 * then the function is supported for mobile dynamic offline, but not for the re-evaluation scope.
 *
 * Function calls can also be determined by getting the function from {@link GuidanceTreeContext} or by checking plugin
 * provided functions.
 */
public class PartiallySupportedPrecedentOfflineFunctionTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor
{
    public static final String PARTIALLY_SUPPORTED_PRECEDENT_OFFLINE_FUNCTION_KEY = "sysrule.designGuidance.expressions.partiallySupportedPrecedentOfflineFunction";

    public PartiallySupportedPrecedentOfflineFunctionTreeVisitor(GuidanceTreeContext treeContext)
    {
        super(treeContext);
    }

    /**
     * Rule invocation checker
     *
     * @param ruleTree
     *            rule
     */
    @Override
    public void visit(FreeformRule ruleTree)
    {
        // Rules that cannot be resolved, even through evolution, are not reported.
        Optional<Rule> ruleOptional = treeContext.getRuleWithEvolution(ruleTree.getId());
        if (!ruleOptional.isPresent())
        {
            return;
        }
        Rule rule = ruleOptional.get();
        // Only system rules are checked; custom rules are never reported by this visitor.
        if (!rule.isSystem())
        {
            return;
        }
        // Only functions that support dynamic offline can be partially supported by the re-evaluation scope
        // and system-only (system namespaced), functions should be excluded from this warning
        if (!rule.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE)
                || rule.getSupportedEvaluationEnvironmentTypes()
                .contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE_REEVALUATION_SCOPE)
                || rule.isSystemOnly())
        {
            return;
        }
        // The rule's name is passed as the message parameter, and the range covers its source
        // token.
        recommendations.add(buildGuidance(ruleTree.getSource(), ruleTree.getName()));
    }

    /**
     * Interface rule invocation checker
     *
     * @param functionCall
     *            interface
     */
    @Override
    public void visit(FunctionCall functionCall)
    {
        // Looked up by id first; the plugin replacement is tried only when that lookup finds
        // nothing.
        Evaluable function = treeContext.getFunction(functionCall.getId());
        // in the case of platform adapted/consolidated functions, we cannot look these up by id
        if (function == null)
        {
            // attempt to get plugin replacement function
            function = treeContext.getPluginReplacementFunction(functionCall.getId());

            if (function == null)
            {
                return;
            }
        }
        // Only functions that support dynamic offline can be partially supported by the re-evaluation scope
        // and system-only (system namespaced), functions should be excluded from this warning
        if (!function.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE)
                || function.getSupportedEvaluationEnvironmentTypes()
                .contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE_REEVALUATION_SCOPE)
                || function.isSystemOnly())
        {
            return;
        }
        recommendations.add(buildGuidance(functionCall.getSource(), functionCall.getName()));
    }

    /**
     * Platform function invocation checker
     *
     * @param specialFunction
     *            platform function
     */
    @Override
    public void visit(SpecialFunction specialFunction)
    {
        // Special functions have no plugin fallback, so an unknown id ends the check.
        Evaluable function = treeContext.getFunction(specialFunction.getId());
        if (function == null)
        {
            return;
        }
        // Only functions that support dynamic offline can be partially supported by the re-evaluation scope
        // and system-only (system namespaced), functions should be excluded from this warning
        if (!function.getSupportedEvaluationEnvironmentTypes().contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE)
                || function.getSupportedEvaluationEnvironmentTypes()
                .contains(EvaluationEnvironmentType.DYNAMIC_OFFLINE_REEVALUATION_SCOPE)
                || function.isSystemOnly())
        {
            return;
        }
        recommendations.add(buildGuidance(specialFunction.getSource(), specialFunction.getName()));
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext)
    {
        return new PartiallySupportedPrecedentOfflineFunctionTreeVisitor((GuidanceTreeContext) childTreeContext);
    }

    @Override
    public String getExpressionDesignGuidanceKey()
    {
        return PARTIALLY_SUPPORTED_PRECEDENT_OFFLINE_FUNCTION_KEY;
    }

    @Override
    public RecommendationSeverity getSeverity()
    {
        return RecommendationSeverity.MEDIUM;
    }

    private DesignGuidanceExpression buildGuidance(TokenText functionToken, String functionName)
    {
        // Lines are made zero-based; the function name is the only custom parameter for the
        // message text.
        return DesignGuidanceExpressionBuilder.builder()
                .designGuidanceKey(PARTIALLY_SUPPORTED_PRECEDENT_OFFLINE_FUNCTION_KEY)
                .startLine(functionToken.getLine() - 1L)
                .startChar((long) functionToken.getBeginIndexColumn(true))
                .endLine(functionToken.getEndLine(true) - 1L)
                .endChar((long) functionToken.getEndIndexColumn(true))
                .guidanceSeverity(getSeverity())
                .customParameters(List.of(functionName))
                .build();
    }

    /**
     * Returns the re-evaluation scope environment as the only environment for this visitor.
     */
    @Override
    public Set<DesignGuidanceEnvironment> getDesignGuidanceEnvironments()
    {
        // this visitor should only be run for the dynamic offline re-evaluation scope environment
        return EnumSet.of(DesignGuidanceEnvironment.DYNAMIC_OFFLINE_REEVALUATION_SCOPE);
    }
}
