package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

/**
 * Visitor that reports when keywords or positional arguments are not used
 * consistently when calling cdt or freeform rule.
 */
public class InvalidKeywordSyntaxVisitor extends DesignGuidanceExpressionAbstractTreeVisitor
{

    /**
     * Message key for this visitor; getExpressionDesignGuidanceKey returns the same key, so a
     * recommendation and its visitor always share one key.
     */
    public static final String INVALID_KEYWORD_SYNTAX_DG_KEY = "sysrule.designGuidance.expressions.invalidKeywordSyntax";

    public InvalidKeywordSyntaxVisitor(GuidanceTreeContext treeContext)
    {
        super(treeContext);
    }

    /**
     * Verify that keywords are used correctly in freeform rule calls
     *
     * @param ruleTree
     *            FreeformRule tree for current parsed expression
     */
    @Override
    public void visit(FreeformRule ruleTree)
    {
        Rule rule = treeContext.getRule(ruleTree.getId());
        // Rules that are not found or declare no parameters are skipped, since there is no
        // parameter list to check the call against.
        if (rule == null || rule.getParameterNames() == null || rule.getParameterNames().length < 1)
        {
            return;
        }

        Tree[] parameters = ruleTree.getBody();
        if (parameters == null || parameters.length == 0)
        {
            return;
        }
        // At most one recommendation per call: the loop stops at the first assignment argument and
        // anchors the guidance on that argument's first token.
        for (Tree parameter : parameters)
        {
            if (parameter.isAssigment())
            {
                // add style guidance for mixed use of keyword and positional parameters inside a freeform rule reference
                addInvalidKeywordSyntaxHelper(parameter.getAllTokens().getFirst());
                break;
            }
        }
    }

    /**
     * Verify that keywords are used correctly in type calls
     *
     * @param typeCall
     *            TypeCall tree for current parsed expression
     */
    @Override
    public void visit(TypeCall typeCall)
    {
        Tree[] parameters = typeCall.getBody();
        if (parameters == null || parameters.length < 1)
        {
            return;
        }

        // if there are no keywords the user used positional notation or no args
        if (typeCall.getArgs().getKeywords() == null)
        {
            return;
        }

        // if the cdt is positionally backed the user made a mistake using keywords
        List<String> typeKeywords = treeContext.getTypeKeywords(typeCall.getId());
        // Types for which the context returns no keyword list, or an empty one, are skipped.
        if (typeKeywords == null || typeKeywords.size() < 1)
        {
            return;
        }

        // Iterates the argument body rather than the call body checked above; as with rules, only
        // the first assignment is reported.
        Tree[] arguments = typeCall.getArgs().getBody();
        for (Tree argument : arguments)
        {
            if (argument.isAssigment())
            {
                // add style guidance for mixed use of keyword and positional parameters inside a type reference
                addInvalidKeywordSyntaxHelper(argument.getAllTokens().getFirst());
                break;
            }
        }
    }

    /**
     * Verify that keywords are used correctly in interface calls
     *
     * @param functionTree
     *            FunctionCall tree for current parsed expression
     */
    @Override
    public void visit(FunctionCall functionTree)
    {
        // Unlike the rule and type visits, no rule or type lookup gates this check, so any call
        // whose body holds an assignment is reported.
        if (functionTree == null || functionTree.getBody() == null)
        {
            return;
        }

        Tree[] parameters = functionTree.getBody();
        for (Tree parameter : parameters)
        {
            if (parameter.isAssigment())
            {
                // add style guidance for mixed use of keyword and positional parameters inside interface refs
                addInvalidKeywordSyntaxHelper(parameter.getAllTokens().getFirst());
                break;
            }
        }
    }

    // add recommendation helper
    private void addInvalidKeywordSyntaxHelper(final TokenText paramToken)
    {
        // A missing token gives no position to report, so no recommendation is added.
        if (paramToken == null)
        {
            return;
        }
        DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder()
                .designGuidanceKey(INVALID_KEYWORD_SYNTAX_DG_KEY)
                .startLine(paramToken.getLine() - 1L)
                .startChar((long) paramToken.getBeginIndexColumn(true))
                .endLine(paramToken.getEndLine(true) - 1L)
                .endChar((long) paramToken.getEndIndexColumn(true))
                .guidanceSeverity(getSeverity())
                .build();
        recommendations.add(guidance);
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext)
    {
        return new InvalidKeywordSyntaxVisitor((GuidanceTreeContext) childTreeContext);
    }

    @Override
    public String getExpressionDesignGuidanceKey()
    {
        return INVALID_KEYWORD_SYNTAX_DG_KEY;
    }

    @Override
    public RecommendationSeverity getSeverity()
    {
        // This check is reported at HIGH severity, above the MEDIUM used by the missing keyword
        // check.
        return RecommendationSeverity.HIGH;
    }
}
