package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenCollection;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.RefreshVariable;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.Variable;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * The OutOfScopeVariableTreeVisitor tracks the flow of variables in a tree to check for any references which have been
 * referenced out of scope
 */
@SuppressWarnings("checkstyle:MethodCount")
public class OutOfScopeVariableTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor
{
    private static final Logger LOG = Logger.getLogger(OutOfScopeVariableTreeVisitor.class);

    public static final String OUT_OF_SCOPE_VARIABLE_DG_KEY = "sysrule.designGuidance.expressions.incorrectlyScopedVariable";
    /**
     * Ids visible in this scope. Each visitor copies its parent's set, so ids added here never
     * reach the parent or siblings created earlier.
     */
    private final Set<Id> variablesForThisScope;
    /**
     * Lowercased parameter name to the ids bound inside that input. Insertion order is the rule's
     * parameter order, which the positional lookup relies on.
     */
    private final Map<String, Set<Id>> deferredRuleInputMap;
    /**
     * Index of the next let child to be created; it pairs each child with the keyword at that
     * position.
     */
    private int childParameterIndex;
    private final boolean isVariableDefinition;
    /**
     * Local variable bound by the let slot this visitor covers, or null outside a let slot.
     */
    private final Id childKeywordId;

    /**
     * This list of variables represents the variables that are being built up by evaluating its child parameters. The
     * keyword ID represents the variable bound to this expression.
     */
    private List<Id> variablesBuiltUpPerChild;

    private static final Map<String, Set<Id>> refreshVariableDeferredInputs;
    static
    {
        Set<Id> refreshVariableDeferredValue = new HashSet<>(Collections.singletonList(RefreshVariable.FV_VALUE_ID));
        refreshVariableDeferredInputs = new LinkedHashMap<>();
        refreshVariableDeferredInputs.put("value", new HashSet<>());
        refreshVariableDeferredInputs.put("refreshalways", new HashSet<>());
        refreshVariableDeferredInputs.put("refreshinterval", refreshVariableDeferredValue);
    }

    public OutOfScopeVariableTreeVisitor(GuidanceTreeContext guidanceTreeContext)
    {
        this(Collections.emptySet(), Collections.emptyMap(), null, guidanceTreeContext);
    }

    private OutOfScopeVariableTreeVisitor(Set<Id> incomingVariablesIDs, Map<String, Set<Id>> incomingDeferredRuleInputMap, final Id childKeywordId,
            GuidanceTreeContext guidanceTreeContext)
    {
        super(guidanceTreeContext);

        variablesForThisScope = new HashSet<>(incomingVariablesIDs);
        deferredRuleInputMap = new LinkedHashMap<>(incomingDeferredRuleInputMap);
        this.childKeywordId = childKeywordId;
        // Only the top-most context seeds the initial variables and the definition flag; child
        // visitors start with the definition flag false.
        if (treeContext.isTopMostTreeContext())
        {
            variablesForThisScope.addAll(treeContext.getInitialInScopeVariables());
            isVariableDefinition = treeContext.getIsExpressionVariableDefinition();
        }
        else
        {
            isVariableDefinition = false;
        }
    }

    @Override
    public void visit(Tree tree)
    {
        checkForDeferredInputsHelper(tree);
    }

    /**
     * Checks if the current child is a deferred input, in which case it adds the variable bound to that deferred input
     * into the variable inventory for this scope
     *
     * @param tree
     *            The tree to check for deferred inputs
     */
    private void checkForDeferredInputsHelper(final Tree tree)
    {
        TokenCollection tokenCollection = tree.getPrependedSourceTokens();
        if (hasParameter(tokenCollection))
        {
            TokenText parameterToken = tokenCollection.getFirst();
            // Trimmed and lowercased because the map keys are stored lowercase.
            String parameterName = parameterToken.toString(false).trim().toLowerCase();

            if (deferredRuleInputMap.containsKey(parameterName))
            {
                variablesForThisScope.addAll(deferredRuleInputMap.get(parameterName));
            }
        }
        else
        {
            // If we didn't get a parameter name, this could mean that this is a positional parameter. Let's check that!
            Set<String> parameters = deferredRuleInputMap.keySet();
            String[] keys = parameters.toArray(new String[parameters.size()]);
            // Positional fallback: the parent parameter index selects the key in declaration
            // order. With parameters (a, b, c) and index 1, the ids for b come into scope; index
            // -1 means no position.
            if (keys != null && treeContext.getParentParameterIndex() > -1
                    && keys.length > treeContext.getParentParameterIndex())
            {

                String parameterName = keys[treeContext.getParentParameterIndex()];
                variablesForThisScope.addAll(deferredRuleInputMap.get(parameterName));
            }
        }
    }

    /**
     * Extracts the deferred inputs from the given rule and puts them into the deferredRuleInputMap
     *
     * @param rule
     */
    private void putDeferredRuleInputsIntoMap(Rule rule)
    {
        // Cleared so deferred inputs from the previously visited call do not carry over to this
        // one.
        deferredRuleInputMap.clear();
        Map<String, Set<Id>> deferredBindingsIds = rule.getDeferredBindingsIds();
        String[] parameterNames = rule.getParameterNames();
        for (String parameterName : parameterNames)
        {
            String parameterNameLc = parameterName.toLowerCase();
            // Parameters with no deferred bindings map to an empty set, which keeps every
            // parameter in the map so the positional indices stay aligned with declaration order.
            deferredRuleInputMap.put(parameterNameLc, deferredBindingsIds.getOrDefault(parameterNameLc, new HashSet<>()));
        }
    }

    @Override
    public void visit(AbstractLetFunction letFunction)
    {
        checkForDeferredInputsHelper(letFunction);
        // One entry per let keyword, read by createChildVisitor by child index; null entries are
        // kept so later positions do not shift.
        variablesBuiltUpPerChild = Arrays.stream(letFunction.getKeywords(letFunction.getBody(), e ->
            LOG.trace("Got an AppianRuntimeExceptionHandler while trying to get let function keywords", e)))
                // Filter out the parts of the keywords that aren't local. Null is returned if a let
                // is deconstructed in such a way that the assignment to the local variable is greater than the
                // number of bindings in the let block.

                .filter(id -> id == null || Domain.LOCAL.equals(id.getDomain()))
                .collect(Collectors.toList());
    }

    @Override
    public void visit(final FreeformRule freeformRule)
    {
        checkForDeferredInputsHelper(freeformRule);

        // FreeformRule is standard rule reference
        treeContext.getRuleWithEvolution(freeformRule.getId())
                .ifPresent(this::putDeferredRuleInputsIntoMap);
    }

    @Override
    public void visit(FunctionCall functionTree)
    {
        checkForDeferredInputsHelper(functionTree);

        // FunctionCall could be standard rule reference, interface ref or casting operator
        Id id = functionTree.getId();
        if (id != null)
        {
            treeContext.getRuleWithEvolution(id)
                    .ifPresent(this::putDeferredRuleInputsIntoMap);
        }
    }

    @Override
    public void visit(SpecialFunction specialFunction)
    {
        checkForDeferredInputsHelper(specialFunction);

        // Replaced with the special function's implicit bindings, lowercased to match the name
        // lookup.
        deferredRuleInputMap.clear();
        specialFunction.getImplicitBindingsMap().forEach((param, idSet) -> deferredRuleInputMap.put(param.toLowerCase(), idSet));
    }

    private static <T> boolean isNullOrEmpty(List<T> list)
    {
        return list == null || list.isEmpty();
    }

    @Override
    public void visit(Variable variable)
    {
        checkForDeferredInputsHelper(variable);

        Domain domain = variable.getId().getDomain();
        // This condition is to allow for `=true()` on the rhs of a variable definition and not get the
        // "variable out of scope error".
        if (childKeywordId != null && childKeywordId.equals(variable.getId()) &&
                isNullOrEmpty(variable.getPrependedSourceTokens()))
        {
            return;
        }
        // We can allow local and constants as definitions
        boolean validVariableDefinition = isVariableDefinition && (Domain.LOCAL.equals(domain) || domain.isConstant());
        // We can allow the following domains to be any scope:
        // 1. rules
        // 2. constants
        // 3. eval variables
        // 4. references
        if (!validVariableDefinition && !domain.isCustom() && !domain.isConstant() && !domain.isEval() && !domain.isReference()
                && !variablesForThisScope.contains(variable.getId()))
        {
            // add style guidance for a variable referenced outside of its scope
            TokenText variableToken = variable.getSource();
            // Reported at the variable's token, with lines made zero-based.
            recommendations.add(DesignGuidanceExpressionBuilder.builder()
                .designGuidanceKey(OUT_OF_SCOPE_VARIABLE_DG_KEY)
                .startLine(variableToken.getLine() - 1L)
                .startChar(Long.valueOf(variableToken.getBeginIndexColumn(true)))
                .endLine(variableToken.getEndLine(true) - 1L)
                .endChar(Long.valueOf(variableToken.getEndIndexColumn(true)))
                .guidanceSeverity(getSeverity())
                .build());
        }
    }

    @Override
    public String getExpressionDesignGuidanceKey()
    {
        return OUT_OF_SCOPE_VARIABLE_DG_KEY;
    }

    @Override
    public RecommendationSeverity getSeverity()
    {
        return RecommendationSeverity.MEDIUM;
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext)
    {
        // With let keywords [a, b], the child at index 0 is created with a as its keyword, the
        // child at index 1 sees a in scope, and the child at index 2 sees both a and b.
        if (variablesBuiltUpPerChild != null)
        {
            // Keyword bound by the previous sibling is in scope for the next sibling
            if (childParameterIndex > 0 && childParameterIndex <= variablesBuiltUpPerChild.size() &&
                    variablesBuiltUpPerChild.get(childParameterIndex - 1) != null)
            {
                variablesForThisScope.add(variablesBuiltUpPerChild.get(childParameterIndex - 1));
            }
            if (childParameterIndex < variablesBuiltUpPerChild.size())
            {
                TreeVisitor<List<DesignGuidanceExpression>> visitor = new OutOfScopeVariableTreeVisitor(
                        this.variablesForThisScope,
                        this.deferredRuleInputMap,
                        variablesBuiltUpPerChild.get(childParameterIndex),
                        (GuidanceTreeContext) childTreeContext);
                // Incremented only while within the keyword list; past it the index stays at the
                // list size, so every later child sees all keywords.
                childParameterIndex++;
                return visitor;
            }
        }
        // Children outside a let, or beyond its keywords, get no bound keyword id.
        return new OutOfScopeVariableTreeVisitor(this.variablesForThisScope, this.deferredRuleInputMap, null, (GuidanceTreeContext) childTreeContext);
    }
}
