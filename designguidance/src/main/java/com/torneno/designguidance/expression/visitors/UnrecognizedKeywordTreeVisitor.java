package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenCollection;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.fn.info.Map;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;
import java.util.Set;

/**
 * Logic to find all TreeEvaluables (aka locals, functions, rules) that use keywords incorrectly
 */
public class UnrecognizedKeywordTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    public static final String UNRECOGNIZED_KEYWORD_DG_KEY =
            "sysrule.designGuidance.expressions.unrecognizedKeyword";

    public UnrecognizedKeywordTreeVisitor(GuidanceTreeContext guidanceTreeContext) {
        super(guidanceTreeContext);
    }

    public void visit(FreeformRule ruleTree) {
        // A call without keyword arguments cannot hold an unrecognized keyword, so parameter
        // lookup is skipped.
        if (doesNotUseKeywordArguments(ruleTree)) {
            return;
        }
        // Rules are looked up by their own tree id here. A null list means the rule is not known,
        // and no guidance is produced.
        List<String> ruleParameters = treeContext.getVisibleRuleParametersByTreeId(ruleTree.getId());
        if (ruleParameters != null) {
            computeExpressionGuidanceForFunction(ruleTree, ruleParameters);
        }
    }

    public void visit(FunctionCall functionTree) {
        // This is also true when the call uses no keywords, so the plugin lookup runs only for
        // keyword calls not found as a rule or function.
        boolean foundFunction = findAndAddRuleOrFunctionKeywords(functionTree);
        if (foundFunction) {
            return;
        }

        // check custom plugin functions
        Id evolvedId = treeContext.getEvolvedFunctionIdWithDomain(functionTree);
        Set<String> customPluginFunctions = treeContext.getCustomPluginFunctions();
        // Only functions whose original key is a registered custom plugin function are checked.
        // Other unknown functions are never reported.
        if (evolvedId != null && customPluginFunctions.contains(evolvedId.getOriginalKey())) {
            List<String> pluginKeywords = treeContext.getPluginFunctionKeywords(evolvedId);
            if (pluginKeywords != null) {
                computeExpressionGuidanceForFunction(functionTree, pluginKeywords);
            }
        }
    }

    /**
     * Special functions have no plugin fallback, so the found flag is not needed.
     */
    public void visit(SpecialFunction functionTree) {
        findAndAddRuleOrFunctionKeywords(functionTree);
    }

    public void visit(TypeCall typeCall) {
        if (doesNotUseKeywordArguments(typeCall)) {
            return;
        }
        List<String> typeKeywords = treeContext.getTypeKeywords(typeCall.getId());
        // A type with no known keyword list gives nothing to compare against, so nothing is
        // reported.
        if (typeKeywords == null) {
            return;
        }
        computeExpressionGuidanceForFunction(typeCall, typeKeywords);
    }

    /**
     * Finds the rule or function being referenced and adds any design guidance found to the result
     * @param functionTree the function to find and check keywords for
     * @return whether or not the function was found
     */
    private boolean findAndAddRuleOrFunctionKeywords(TreeEvaluable functionTree) {
        if (doesNotUseKeywordArguments(functionTree)) {
            // Reported as found so the caller stops without trying plugin functions.
            return true;
        }
        Id evolvedId = treeContext.getEvolvedFunctionIdWithDomain(functionTree);
        if (evolvedId == null) {
            return false;
        }
        // try looking in rules
        List<String> ruleParameters = treeContext.getVisibleRuleParametersByTreeId(evolvedId);
        if (ruleParameters != null) {
            computeExpressionGuidanceForFunction(functionTree, ruleParameters);
            return true;
        }
        // try looking in functions otherwise
        List<String> functionKeywords = treeContext.getFunctionKeywords(evolvedId);
        if (functionKeywords != null) {
            computeExpressionGuidanceForFunction(functionTree, functionKeywords);
            return true;
        }
        return false;
    }

    private boolean doesNotUseKeywordArguments(TreeEvaluable functionTree) {
        Tree[] parameters = functionTree.getBody();
        if (parameters == null || parameters.length == 0) {
            return true;
        }
        // do not report map() failures, as these don't use keyword parameters.
        if(Map.FN_ID.equals(functionTree.getQualifiedId())) {
            return true;
        }
        // get the array of keywords
        return functionTree.getArgs().getKeywords() == null;
    }

    /**
     * Loops through the list of used parameters at a rule or function call and cross-compares
     * with the list of valid parameters to determine if the expression has any invalid keywords.
     * If the function call or rule is found to have a misformed keyword, the corresponding position
     * in the body is used to determine the position of the tree and create the expression guidance.
     *
     * @param ruleTree The rule, function or type function being called at this rule-based tree
     * @param validParameters The list of valid parameter or keywords for the rule or function
     */
    private void computeExpressionGuidanceForFunction(TreeEvaluable ruleTree, List<String> validParameters) {
        Tree[] parameters = ruleTree.getBody();
        String[] keywords = ruleTree.getArgs().getKeywords();

        // Keywords are read by the same index as the body. Positional arguments have a null
        // keyword and are skipped. The match ignores case, so "Value" is accepted for a parameter
        // "value".
        for (int i = 0; i < parameters.length; i++) {
            if (keywords[i] != null && validParameters.stream().noneMatch(keywords[i]::equalsIgnoreCase)) { // fails equality check
                Tree tree = parameters[i];
                TokenCollection keywordTokenAndColon = tree.getPrependedSourceTokens();
                TokenText keywordToken = keywordTokenAndColon.getFirst(); // first token in list is the keyword token
                DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder()
                        .designGuidanceKey(UNRECOGNIZED_KEYWORD_DG_KEY)
                        .startLine(keywordToken.getLine() - 1L) // subtract 1 since TokenText does not use 0-based indexing
                        .startChar((long) keywordToken.getBeginIndexColumn(true))
                        .endLine(keywordToken.getEndLine(true) - 1L)
                        .endChar((long) keywordToken.getEndIndexColumn(true))
                        .guidanceSeverity(getSeverity())
                        .build();
                recommendations.add(guidance);
            }
        }
    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return UNRECOGNIZED_KEYWORD_DG_KEY;
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return RecommendationSeverity.HIGH;
    }

    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        return new UnrecognizedKeywordTreeVisitor((GuidanceTreeContext) childTreeContext);
    }
}
