/*
 * Flags calls to freeform rules and data types that pass their arguments positionally when the
 * callee has more than one parameter or keyword. Each visit method judges its own node alone and,
 * on a finding, adds a guidance spanning the call's source token to the inherited recommendations
 * list. createChildVisitor builds a new visitor of this class for each child context. Token lines
 * are shifted to zero-based, while columns pass through unchanged.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

/**
 * Visitor that reports when keywords are not used consistently when calling cdt or freeform rule.
 */
public class MissingKeywordSyntaxTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor
{

    public static final String MISSING_KEYWORD_SYNTAX_DG_KEY = "sysrule.designGuidance.expressions.missingKeywordSyntax";

    public MissingKeywordSyntaxTreeVisitor(GuidanceTreeContext treeContext)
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
        // Unknown rules, system rules and rules with zero or one parameter name are skipped; a
        // rule with parameters a and b called as rule!x(1, 2) is flagged, while a one-parameter
        // rule called as rule!y(1) is not.
        if (rule == null || rule.isSystem() || rule.getParameterNames() == null || rule.getParameterNames().length <= 1)
        {
            return;
        }
        Tree[] parameters = ruleTree.getBody();
        // A call with no arguments has nothing positional to report.
        if (parameters == null || parameters.length == 0)
        {
            return;
        }
        // Null keywords means no argument used keyword syntax; if any argument has a keyword, this
        // visitor reports nothing for the call.
        if (ruleTree.getArgs().getKeywords() == null)
        {
            // add style guidance for using positional parameters inside a freeform rule reference
            TokenText ruleToken = ruleTree.getSource();
            DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder()
                    .designGuidanceKey(MISSING_KEYWORD_SYNTAX_DG_KEY)
                    .startLine(ruleToken.getLine() - 1L)
                    .startChar((long) ruleToken.getBeginIndexColumn(true))
                    .endLine(ruleToken.getEndLine(true) - 1L)
                    .endChar((long) ruleToken.getEndIndexColumn(true))
                    .guidanceSeverity(getSeverity())
                    .build();
            recommendations.add(guidance);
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
        if (parameters == null || parameters.length == 0)
        {
            return;
        }
        if (typeCall.getArgs().getKeywords() == null)
        {
            List<String> typeKeywords = treeContext.getTypeKeywords(typeCall.getId());
            // Mirrors the rule check: a type with zero or one keyword is exempt, while a type with
            // two fields called positionally is flagged.
            if (typeKeywords == null || typeKeywords.size() <= 1)
            {
                return;
            }
            // add style guidance for using positional parameters inside a cdt reference
            TokenText ruleToken = typeCall.getSource();
            DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder()
                    .designGuidanceKey(MISSING_KEYWORD_SYNTAX_DG_KEY)
                    .startLine(ruleToken.getLine() - 1L)
                    .startChar((long) ruleToken.getBeginIndexColumn(true))
                    .endLine(ruleToken.getEndLine(true) - 1L)
                    .endChar((long) ruleToken.getEndIndexColumn(true))
                    .guidanceSeverity(getSeverity())
                    .build();
            recommendations.add(guidance);
        }
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext)
    {
        // The cast expects a GuidanceTreeContext; any other TreeContext type throws
        // ClassCastException here.
        return new MissingKeywordSyntaxTreeVisitor((GuidanceTreeContext) childTreeContext);
    }

    @Override
    public String getExpressionDesignGuidanceKey()
    {
        return MISSING_KEYWORD_SYNTAX_DG_KEY;
    }

    @Override
    public RecommendationSeverity getSeverity()
    {
        // Also stamped into each guidance built above through getSeverity().
        return RecommendationSeverity.MEDIUM;
    }
}
