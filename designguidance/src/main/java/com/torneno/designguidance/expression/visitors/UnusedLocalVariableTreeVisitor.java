package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenCollection;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.Variable;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Logic to find local variables used by a rule or function is not used.  The deque Map<String, TokenTextVisit> unusedLocalVariables that is instantiated
 * holds all the current local variables (we do push for each "let") along with the token text and if it is visited.
 *  - When visiting AbstractLetFunction (visit method for it), we set up by finding the Id and store all the variables in a list.
 *  - For each child (createChildVisitor), we add the Id for it to a map in the deque.
 *  - When there is a Variable being visited, we go through each scope of local variable (mirroring lexical scoping rules of an expression) and check if there
 *  exist a unused variable.
 *      - This is done through: for each map, check map.get(id.getKey)
 *      - If there is no map instance for the token text with Id Key, we continue looking at the next map in the deque (in order) until no more deque.
 *      - At this point, deque would represent, if any, the set of local variables that are used by a let statement or map or function that uses it.
 *              - After this is done, the visitor just goes through (in a for loop) all the token text that is not visited, and add that to list of recommendation.
 */
public class UnusedLocalVariableTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {
    private static final Logger LOG = Logger.getLogger(UnusedLocalVariableTreeVisitor.class);
    public static final String UNUSED_LOCAL_VARIABLE_DG_KEY = "sysrule.designGuidance.expressions.unusedLocalVariables";

    /**
     * Holds the locals visible to this visitor. It is copied per visitor, while the frame deque is
     * one shared instance handed to every child.
     */
    private final Set<Id> variablesForThisScope;
    /**
     * Counts the let children handed out so far. The first ones define locals, and the one after
     * the last definition is the body.
     */
    private int childParameterIndex;
    private List<Id> variablesBuiltUpPerChild;
    private List<TokenText> tokensBuiltUpByChild;
    private boolean hasVisitedAbstractLetFunction;
    /**
     * The local whose definition this visitor is walking, or null outside a definition.
     */
    private Id childKeywordId;
    private final Deque<Map<String, TokenTextVisit>> unusedLocalVariables;

    public UnusedLocalVariableTreeVisitor(GuidanceTreeContext guidanceTreeContext) {
        this(Collections.emptySet(), new ArrayDeque<>(), null, guidanceTreeContext);
    }

    public UnusedLocalVariableTreeVisitor(
            final Set<Id> variablesForThisScope,
            final Deque<Map<String, TokenTextVisit>> unusedLocalVariables,
            final Id childKeywordId,
            GuidanceTreeContext guidanceTreeContext
    ) {
        super(guidanceTreeContext);
        // Copied so that locals added in this scope never change the parent's set.
        this.variablesForThisScope = new HashSet<>(variablesForThisScope);
        this.unusedLocalVariables = unusedLocalVariables;
        this.childKeywordId = childKeywordId;
    }

    public Deque<Map<String, TokenTextVisit>> getUnusedLocalVariables() {
        return unusedLocalVariables;
    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return UNUSED_LOCAL_VARIABLE_DG_KEY;
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return RecommendationSeverity.MEDIUM;
    }

    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(final TreeContext childTreeContext) {
        // We're within "let()", so the first thing must be variables defined for its own scope
        if (variablesBuiltUpPerChild != null) {
            // Add to this scope valid variables (local variables defined in its body).
            if (childParameterIndex > 0 && childParameterIndex <= variablesBuiltUpPerChild.size() && variablesBuiltUpPerChild.get(childParameterIndex - 1) != null) {
                variablesForThisScope.add(variablesBuiltUpPerChild.get(childParameterIndex - 1));
                Map<String, TokenTextVisit> currentFrame = unusedLocalVariables.peek();
                if (currentFrame != null) {
                    // tokensBuiltUpByChild is filled in step with variablesBuiltUpPerChild, so the
                    // same index gives the local's token.
                    currentFrame.put(variablesBuiltUpPerChild.get(childParameterIndex - 1).getKey(), new TokenTextVisit(tokensBuiltUpByChild.get(childParameterIndex - 1), false));
                }
            }

            // Visitor for the definition of the next local variable
            if (childParameterIndex < variablesBuiltUpPerChild.size()) {
                final TreeVisitor<List<DesignGuidanceExpression>> visitor = new UnusedLocalVariableTreeVisitor(ImmutableSet.copyOf(variablesForThisScope),
                        unusedLocalVariables, variablesBuiltUpPerChild.get(childParameterIndex), (GuidanceTreeContext) childTreeContext);
                // The count is advanced only after the visitor is built, since that visitor needs
                // the index of the local it defines.
                childParameterIndex++;
                return visitor;
            }
        }

        // When we're not in a let, or when we have finished analyzing variables for the let
        return new UnusedLocalVariableTreeVisitor(ImmutableSet.copyOf(variablesForThisScope), unusedLocalVariables, null, (GuidanceTreeContext) childTreeContext);
    }

    public void visit(AbstractLetFunction letFunction) {
        // Marks that this visitor pushed a frame, so getResult pops only when a frame was pushed
        // here.
        hasVisitedAbstractLetFunction = true;
        variablesBuiltUpPerChild = new ArrayList<>();
        tokensBuiltUpByChild = new ArrayList<>();
        final Tree[] body = letFunction.getBody();

        final List<Id> localVariables = letFunction.getKeywordsAsIds(body,
                e -> LOG.trace("Got an AppianRuntimeException while trying to get let function keywords", e));
        // One frame per let, pushed before any child is visited so that definitions can register
        // into it.
        unusedLocalVariables.push(new HashMap<>());

        for (int index = 0; index < localVariables.size(); index++) {
            final Id id = localVariables.get(index);
            // Null ids and ids outside the local domain are skipped, so both lists hold only
            // locals.
            if (id == null || !Domain.LOCAL.equals(id.getDomain())) {
                continue;
            }
            variablesBuiltUpPerChild.add(id);
            TokenCollection prependedSourceTokens = body[index].getPrependedSourceTokens();
            // The keyword token marks where guidance is shown. Without one, the whole argument's
            // source token is used.
            if (hasParameter(prependedSourceTokens)) {
                tokensBuiltUpByChild.add(prependedSourceTokens.getFirst());
            } else {
                // Map doesn't have a parameter name
                tokensBuiltUpByChild.add(body[index].getSource());

            }
        }
    }

    /**
     * If variable is not keyword, update the token text as visited.
     */
    public void visit(Variable variable) {
        final Id id = variable.getId();
        TokenCollection prependedSourceTokens = variable.getPrependedSourceTokens();
        // Inside a local's own definition, a bare reference to that same local with no prepended
        // tokens is not counted as a use.
        if (childKeywordId != null && childKeywordId.equals(variable.getId()) && (prependedSourceTokens == null || prependedSourceTokens.isEmpty())) {
            return;
        }
        visitHelperHandleUnusedLocalVariables(id);
    }

    /**
     * Marks a local variable matching the function call's id as visited.
     */
    public void visit(FunctionCall functionTree) {
        // A call whose id key matches a local in scope counts as a use of that local.
        visitHelperHandleUnusedLocalVariables(functionTree.getId());
    }

    /**
     * Go through the current scopes of local variables, innermost first, and mark the first one with the id's key as visited.
     */
    private void visitHelperHandleUnusedLocalVariables(Id id) {
        // ArrayDeque iterates from the most recently pushed frame. An inner let's local therefore
        // shadows an outer one of the same name, and only the inner one is marked.
        for (Map<String, TokenTextVisit> frame : unusedLocalVariables) {
            // Matching is by the id's key alone; the domain is not compared.
            TokenTextVisit variable = frame.get(id.getKey());
            if (variable != null) {
                variable.setVisited(true);
                break;
            }
        }
    }

    @Override
    public List<DesignGuidanceExpression> getResult() {
        // If there exist let functions, there are unused local variables if there exist (defined in the let) token text variables that are not visited.
        // return the design guidance
        if (hasVisitedAbstractLetFunction && unusedLocalVariables != null && !unusedLocalVariables.isEmpty()) {
            // Relies on nested lets having popped their own frames first, so the top frame belongs
            // to this let.
            Map<String, TokenTextVisit> letFrame = unusedLocalVariables.pop();
            for (Map.Entry<String, TokenTextVisit> entry : letFrame.entrySet()) {
                // Frame entries come from a HashMap, so the order of the recommendations is not
                // defined.
                if (!entry.getValue().isVisited()) {
                    TokenText tokenText = entry.getValue().getTokenText();
                    DesignGuidanceExpression guidance = DesignGuidanceExpressionBuilder.builder()
                            .designGuidanceKey(UNUSED_LOCAL_VARIABLE_DG_KEY)
                            .startLine(tokenText.getLine() - 1L)
                            .startChar((long) tokenText.getBeginIndexColumn(true))
                            .endLine(tokenText.getEndLine(true) - 1L)
                            .endChar((long) tokenText.getEndIndexColumn(true))
                            .guidanceSeverity(RecommendationSeverity.MEDIUM)
                            .build();
                    recommendations.add(guidance);
                }
            }
        }
        return recommendations;
    }
}
