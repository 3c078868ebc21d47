package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.Variable;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;

/**
 * The MissingDomainTreeVisitor issues recommendations to functions and variables that are referenced without a domain.
 *
 * The recommendation is based on the lookup of the simpleName in rules/functions deployed on the Appian Engine.
 * Some functions and constants (i.e. floor()) are not part of the Appian Engine, but instead part of the Appian Platform.
 * For these entities we need to retrieve the documented system tree context in order to validate the search.
 */
public class MissingDomainTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor
{
    public static final String MISSING_DOMAIN_DG_KEY = "sysrule.designGuidance.expressions.missingDomain";

    public MissingDomainTreeVisitor(final GuidanceTreeContext guidanceTreeContext)
    {
        super(guidanceTreeContext);
    }

    @Override
    public void visit(final FunctionCall functionCall)
    {
        Id id = functionCall.getId();
        if (id == null)
        {
            return;
        }

        // The bare key is looked up as a system rule whatever domain the call was written with.
        boolean existsAsSystemRule = treeContext
                .getRuleWithEvolution(new Id(Domain.SYS, id.getOriginalKey())).isPresent();
        // Reported only when the name resolves somewhere and the id as written differs from the
        // qualified id, meaning the call left out the domain it resolves to.
        if ((existsAsSystemRule || existsAsCustomRule(id) || (treeContext.isDocumentedSystemFunction(id)
                && treeContext.isDocumented(new Id(Domain.SYS, functionCall.getId().getOriginalKey()))))
                && !id.equals(functionCall.getQualifiedId()))
        {
            super.addToRecommendation(functionCall);
        }
    }

    @Override
    public void visit(final Variable variable)
    {
        // Every variable with a default or null domain is reported; no lookup is done for
        // variables.
        if (Domain.DEFAULT.equals(variable.getId().getDomain()) || variable.getId().getDomain() == null)
        {
            super.addToRecommendation(variable);
        }
    }

    @Override
    protected String getExpressionDesignGuidanceKey()
    {
        return MISSING_DOMAIN_DG_KEY;
    }

    @Override
    protected RecommendationSeverity getSeverity()
    {
        return RecommendationSeverity.HIGH;
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(final TreeContext childTreeContext)
    {
        return new MissingDomainTreeVisitor((GuidanceTreeContext) childTreeContext);
    }

    private boolean existsAsCustomRule(Id id)
    {
        // A bare name is looked up in the RULE domain; any other domain is looked up as written.
        if (Domain.DEFAULT.equals(id.getDomain()) || id.getDomain() == null)
        {
            id = new Id(Domain.RULE, id.getOriginalKey());
        }
        return treeContext.getRule(id) != null;
    }
}
