/*
 * Produces design guidance for an expression and memoizes it in a cache. The code first builds a
 * key from the expression hash, the hashable strings of scope ids, design objects and ignored ids,
 * the environment set and the definition flag, then returns any cached list. On a miss it lexes
 * and parses the expression, and every provider creates a visitor bound to a fresh tree context.
 * Visitors that do not target a requested environment are dropped, the rest walk the parse tree
 * together, and their flattened output is tagged with the key and stored.
 */
package com.torneno.designguidance.expression;

import com.torneno.cache.Cache;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Lex;
import com.torneno.core.expr.Lexer;
import com.torneno.core.expr.Parse;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.expr.tree.visitor.CompositeTreeVisitor;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.DesignGuidanceTreeVisitorProvider;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContextProvider;
import com.torneno.type.cdt.value.DesignGuidanceExpression;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class DesignGuidanceExpressionCalculatorImpl implements DesignGuidanceExpressionCalculator {

  private static final Logger LOG = Logger.getLogger(DesignGuidanceExpressionCalculatorImpl.class);

  private final transient List<DesignGuidanceTreeVisitorProvider> visitorProviders;
  private final Cache expressionGuidanceCache;
  private final transient GuidanceTreeContextProvider treeContextProvider;

  public DesignGuidanceExpressionCalculatorImpl(
      List<DesignGuidanceTreeVisitorProvider> visitorProviders,
      Cache expressionGuidanceCache,
      GuidanceTreeContextProvider treeContextProvider
  ) {
    this.visitorProviders = visitorProviders;
    this.expressionGuidanceCache = expressionGuidanceCache;
    this.treeContextProvider = treeContextProvider;
  }

  @Override
  public List<DesignGuidanceExpression> getExpressionGuidance(
      String expression, String expressionHash, ImmutableSet<Id> inScopeVariables, boolean isVariableDefinition
  ) throws Exception {
    // The short form passes no design objects, an empty ignore set and the default environments,
    // so its key equals that of the full call with those arguments.
    return getExpressionGuidance(
        expression, expressionHash, inScopeVariables, isVariableDefinition, null, ImmutableSet.of(), defaultSupportedEnvironments
    );
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<DesignGuidanceExpression> getExpressionGuidance(
      String expression, String expressionHash, ImmutableSet<Id> inScopeVariables, boolean isVariableDefinition,
      Map<String, Object> designObjects, ImmutableSet<Id> idsToIgnore, Set<DesignGuidanceEnvironment> supportedEnvironments
  ) throws Exception {
    // An empty expression returns a new empty list before the hash check, and nothing is cached
    // for it.
    if (Strings.isNullOrEmpty(expression)) {
      return Lists.newArrayList();
    }

    // Every cache key begins with this hash, so it is required once there is an expression to
    // evaluate.
    if (Strings.isNullOrEmpty(expressionHash)) {
      throw new IllegalArgumentException("Expression Hash cannot be null");
    }

    String key = cacheKey(expressionHash, inScopeVariables, designObjects, isVariableDefinition, idsToIgnore, supportedEnvironments);

    Object result = expressionGuidanceCache.get(key);

    // A hit skips lexing and parsing. The cached object is cast without a type check.
    if (result != null) {
      return (List<DesignGuidanceExpression>) result;
    }

    Parse parse;
    // Stays -1 if lexing throws, so the debug line in finally still logs. The exception then
    // propagates and nothing is cached.
    int numTokens = -1;
    try {
      Lex lex = Lexer.lexWithoutEvo(expression);
      numTokens = lex.getTokens().size();
      parse = ParseFactory.create(lex);
    } finally {
      LOG.debug("Parse visitor evaluation has Number of Tokens: " + numTokens);
    }

    GuidanceTreeContext treeContext = treeContextProvider.newContext(
        parse.getParseTree(), inScopeVariables, isVariableDefinition, designObjects, idsToIgnore);

    // A missing environment set falls back to the defaults, as in the cache key
    Set<DesignGuidanceEnvironment> environments =
        supportedEnvironments == null ? defaultSupportedEnvironments : supportedEnvironments;

    // Each call gets new visitors tied to this context. A visitor outside
    // DesignGuidanceExpressionAbstractTreeVisitor is always kept; others survive only if they
    // share at least one environment with the request. Under the defaults, a visitor whose
    // environments exclude LOW_CODE_PLATFORM is dropped.
    List<TreeVisitor<List<DesignGuidanceExpression>>> visitors = visitorProviders.stream()
        .map(provider -> provider.newInstance(treeContext))
        .filter(visitor -> {
          if (!(visitor instanceof DesignGuidanceExpressionAbstractTreeVisitor)) {
            return true;
          }

          return !Collections.disjoint(environments,
                  ((DesignGuidanceExpressionAbstractTreeVisitor)visitor).getDesignGuidanceEnvironments());
        })
        .collect(Collectors.toList());

    // Runs all kept visitors in one walk of the tree and returns one result list per visitor.
    TreeVisitor<List<List<DesignGuidanceExpression>>> compositeTreeVisitor =
        CompositeTreeVisitor.buildCompositeTreeVisitor(visitors,
            treeContext);

    // Concatenates the per-visitor lists in visitor order and stamps each guidance with the full
    // cache key as its expression info hash.
    List<DesignGuidanceExpression> visitorResults = parse.getParseTree()
        .accept(compositeTreeVisitor)
        .stream()
        .flatMap(Collection::stream)
        .peek(guidance -> guidance.setExpressionInfoHash(key))
        .collect(Collectors.toList());

    // Stored under the same key used for the lookup, so an identical later call returns this list.
    expressionGuidanceCache.fastPut(key, visitorResults);
    return visitorResults;
  }

  /**
   * Builds the key from the expression hash, an optional 64-bit hash of the hashable strings, the
   * environment set's hash code and a T or F flag. Strings are hashed in iteration order: scope
   * ids, then design objects, then ignored ids.
   */
  private static String cacheKey(String expressionHash, Set<Id> inScopeVariables, Map<String, Object> designObjects,
                                 boolean isVariableDefinition, ImmutableSet<Id> idsToIgnore,
                                 Set<DesignGuidanceEnvironment> supportedEnvironments) {
    Stream<String> bindingsStrings = Stream.empty();
    Stream<String> designObjectStrings = Stream.empty();
    Stream<String> idsToIgnoreStrings = Stream.empty();

    if (null != inScopeVariables && !inScopeVariables.isEmpty()) {
      bindingsStrings = inScopeVariables.stream().map(Id::toUnquotedStringWithOriginalDomain);
    }

    if (null != designObjects && !designObjects.isEmpty()) {
      // Design objects that do not implement DesignObjectWithHashableStrings add nothing, so they
      // never change the key.
      designObjectStrings = designObjects.values().stream()
          .filter(designObject -> designObject instanceof DesignObjectWithHashableStrings)
          .map(designObject -> ((DesignObjectWithHashableStrings) designObject).hashableStrings())
          .flatMap(Collection::stream);
    }

    if (idsToIgnore != null && !idsToIgnore.isEmpty()) {
      idsToIgnoreStrings = idsToIgnore.stream().map(Id::toUnquotedStringWithOriginalDomain);
    }

    Stream<String> bindingAndDesignObjectStrings = Stream.concat(bindingsStrings, designObjectStrings);
    String[] allHashableStrings = Stream.concat(bindingAndDesignObjectStrings, idsToIgnoreStrings).toArray(String[]::new);
    // With no strings the extra part is empty. Hash "abc", no extras, default environments and
    // false give "abc" plus the default set's hash code plus "F".
    String extraHash = allHashableStrings.length > 0 ? Type.LIST_OF_STRING.valueOf(allHashableStrings).get64BitHash() : "";
    Set<DesignGuidanceEnvironment> allSupportedEnvironments = supportedEnvironments == null ? defaultSupportedEnvironments : supportedEnvironments;
    // Set.hashCode depends only on the elements, so equal sets give the same string whatever their
    // implementation.
    String supportedEnvironmentsHash = String.valueOf(allSupportedEnvironments.hashCode());
    // The flag comes last, so the same expression used as a definition and as a plain expression
    // is cached separately.
    String isVariableDefinitionKey = isVariableDefinition ? TRUE_KEY : FALSE_KEY;

    return expressionHash + extraHash + supportedEnvironmentsHash + isVariableDefinitionKey;

  }

}
