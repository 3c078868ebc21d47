/*
 * Holds the per-node state for one walk over an expression tree. Each context wraps one tree node,
 * links to its parent context, and records which parameter slot of the parent the node fills. A
 * top-most context gets fresh lookup caches, feature toggle results and the top-level
 * local-variable flag. Each child made through childTreeContext copies those settings and shares
 * the very same cache maps. As a result, a rule, function, keyword, evolution or documentation
 * lookup done at any depth is reused by every other node of the same walk, and toggles stay fixed
 * for the whole walk.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.core.expr.portable.repository.FunctionRepository;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.core.expr.tree.LocalVariables;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.features.FeatureToggleClient;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class GuidanceTreeContext implements TreeContext {
  /**
   * Null only for a top-most context; isTopMostTreeContext and the ancestor walk in
   * getEnclosingLetFunctionOrRefreshVariableContext both stop on this null.
   */
  private final GuidanceTreeContext parentContext;
  private final Tree tree;
  /**
   * Position of this node among its parent's parameters, as passed to childTreeContext;
   * buildTopMostTreeContext sets it to -1.
   */
  private final int parentParameterIndex;
  private final RuleRepository ruleRepository;
  private final VisitorHelper visitorHelper;
  private final Id designObjectId;
  private final Set<Id> initialInScopeVariables;
  /**
   * Not final because getInitialRuleInputVariables fills it on first use when the builder left it
   * null.
   */
  private Set<Id> initialRuleInputVariables;
  private ImmutableSet<Id> idsToIgnore;
  private final boolean isExpressionVariableDefinition;
  private final Map<String, Object> designObjects;
  private final FunctionDocumentationHelper functionDocumentationHelper;
  private final ServiceContextProvider serviceContextProvider;
  private final boolean isInsideTopLevelLocalVariablesCall;
  /**
   * Boxed so it can hold three states: null in a top-most context, then true or false from the
   * first child level down, as set in buildChildTreeContext.
   */
  private final Boolean isInTopLevelLocalVariableDeclaration;

  /**
   * This and the two repositories below are filled lazily on first use, so each is not final.
   */
  private Set<String> customPluginFunctions;
  private FunctionRepository functionRepository;
  private FunctionRepository pluginReplacementFunctionRepository;


  // id properties are maps that hold results of function calls specific to an Id
  private final Map<Id, Rule> idToRule;
  /**
   * Every map here is created by buildTopMostTreeContext and passed by reference to each child, so
   * an entry added through any context is seen by the whole tree; no method removes entries.
   */
  private final Map<Id, Evaluable> idToFunction;
  private final Map<Id, Evaluable> idToPluginReplacementFunction;
  private final Map<Id, List<String>> idToVisibleRuleParameters;
  private final Map<Id, List<String>> idToFunctionKeywords;
  private final Map<Id, List<String>> idToPluginFunctionKeywords;
  private final Map<Id, List<String>> idToTypeKeywords;
  private final Map<Id, Boolean> idToIsDocumentedResult;
  private final Map<Id, Optional<Rule>> idToEvolvedRule;
  private final Map<Id, Id> idToEvolvedFunctionId;
  private final Map<Id, Boolean> idToIsSystemFunction;

  /**
   * Read once from the FeatureToggleClient when the top-most context is built and copied into each
   * child, so a toggle flip during a walk does not change the walk's behaviour.
   */
  private final boolean isDynamicFeatureToggleEnabled;
  private final boolean isSetDesignObjectFeatureToggleEnabled;
  private final boolean isRecordFieldMetadataFeatureToggleEnabled;
  private final boolean isRecordFieldDesignGuidanceFeatureToggleEnabled;

  private static final String DYNAMIC_FEATURE_TOGGLE = "ae.localization.translation-dynamic-string";
  private static final String SET_DESIGN_OBJECT_FEATURE_TOGGLE = "ae.localization.translation-set-design-object";
  private static final String RECORD_FIELD_METADATA_FEATURE_TOGGLE = "ae.studio-power.record-field-metadata";
  private static final String RECORD_FIELD_DESIGN_GUIDANCE_FEATURE_TOGGLE = "ae.records-data-sync.record-field-design-guidance";

  @Override
  public GuidanceTreeContext childTreeContext(Tree childTree, int childTreeIndex, String keyword) {
    // A fresh Builder per call keeps the child's fields independent of other children;
    // childTreeIndex becomes the child's parentParameterIndex, which the ancestor walk later
    // reads.
    return new Builder().buildChildTreeContext(this, childTree, childTreeIndex);
  }

  public boolean isTopMostTreeContext() {
    return this.parentContext == null;
  }

  public Tree getTree() {
    return tree;
  }

  public GuidanceTreeContext getParentContext() {
    return parentContext;
  }

  public int getParentParameterIndex() {
    return parentParameterIndex;
  }

  public Id getDesignObjectId() {
    return designObjectId;
  }

  public Set<Id> getInitialInScopeVariables() {
    return initialInScopeVariables;
  }

  public Set<Id> getIdsToIgnore() {
    return idsToIgnore;
  }

  public Set<Id> getInitialRuleInputVariables() {
    // Keeps only ids in Domain.RI and stores the immutable result, e.g. in-scope ids {x in RI, y
    // in LOCAL} give {x}. A child built before this first call copied null and computes its own
    // equal set.
    if (initialRuleInputVariables == null) {
      this.initialRuleInputVariables = getInitialInScopeVariables().stream()
          .filter(id -> Domain.RI.equals(id.getDomain()))
          .collect(ImmutableSet.toImmutableSet());
    }
    return initialRuleInputVariables;
  }

  public Map<String, Object> getDesignObjects() {
    return designObjects;
  }

  public boolean getIsExpressionVariableDefinition() {
    return isExpressionVariableDefinition;
  }

  public Set<String> getCustomPluginFunctions() {
    // Fetched from the evaluation environment on first call and kept; a child copies whatever
    // value the parent holds at the time the child is built.
    if (this.customPluginFunctions == null) {
      this.customPluginFunctions =
          EvaluationEnvironment.getPortableFunctionEvaluator()
              .getPortableFunctionEvaluatorCustomPluginFunctions();
    }
    return customPluginFunctions;
  }

  public Rule getRule(Id id) {
    // containsKey, not a null check on get, so a null answer from the repository is cached too and
    // never requested again; the map is shared, so one fetch serves the whole tree.
    if (!idToRule.containsKey(id)) {
      idToRule.put(id, ruleRepository.getRuleById(id));
    }
    return idToRule.get(id);
  }

  public Evaluable getFunction(Id id) {
    // newContext never sets functionRepository, so the first call in a context fetches it from the
    // evaluation environment; children built earlier copied null and fetch their own, while the
    // result map stays shared.
    if (functionRepository == null) functionRepository = EvaluationEnvironment.getFunctionRepository();

    if (!this.idToFunction.containsKey(id)) {
      idToFunction.put(id, functionRepository.getFunction(id));
    }
    return idToFunction.get(id);
  }

  public Evaluable getPluginReplacementFunction(Id id) {
    // Same lazy fetch as getFunction, but with the plugin replacement repository and its own
    // shared map.
    if (pluginReplacementFunctionRepository == null) pluginReplacementFunctionRepository = EvaluationEnvironment.getPluginReplacementFunctionRepository();

    if (!this.idToPluginReplacementFunction.containsKey(id)) {
      idToPluginReplacementFunction.put(id, pluginReplacementFunctionRepository.getFunction(id));
    }
    return idToPluginReplacementFunction.get(id);
  }

  public List<String> getVisibleRuleParametersByTreeId(Id id) {
    // This getter and the three keyword getters below follow the getRule pattern: the first call
    // for an id asks visitorHelper, and later calls from any context in the tree read the shared
    // map, including cached nulls.
    if (!idToVisibleRuleParameters.containsKey(id)) {
      idToVisibleRuleParameters.put(id, visitorHelper.getVisibleRuleParametersById(id));
    }
    return idToVisibleRuleParameters.get(id);
  }

  public List<String> getFunctionKeywords(Id id) {
    if (!idToFunctionKeywords.containsKey(id)) {
      idToFunctionKeywords.put(id, visitorHelper.getFunctionKeywords(id));
    }
    return idToFunctionKeywords.get(id);
  }

  public List<String> getPluginFunctionKeywords(Id id) {
    if (!idToPluginFunctionKeywords.containsKey(id)) {
      idToPluginFunctionKeywords.put(id, visitorHelper.getPluginFunctionKeywords(id));
    }
    return idToPluginFunctionKeywords.get(id);
  }

  public List<String> getTypeKeywords(Id id) {
    if (!idToTypeKeywords.containsKey(id)) {
      idToTypeKeywords.put(id, visitorHelper.getTypeKeywords(id));
    }
    return idToTypeKeywords.get(id);
  }

  public boolean isDocumented(Id qualifiedId) {
    // Cached by id only; the locale is read from the service context just on the first lookup, so
    // later calls return that first answer even if the locale has changed.
    if (idToIsDocumentedResult.containsKey(qualifiedId)) {
      return idToIsDocumentedResult.get(qualifiedId);
    }
    // A primitive boolean is stored, so the cached value is never null and the unboxing in the
    // early return above always has a value.
    boolean isDocumented = functionDocumentationHelper.isDocumented(qualifiedId, serviceContextProvider.get().getLocale());
    idToIsDocumentedResult.put(qualifiedId, isDocumented);
    return isDocumented;
  }

  public Optional<Rule> getRuleWithEvolution(Id ruleId) {
    // The Optional itself is cached, so an empty result is also remembered and visitorHelper is
    // not asked again for that rule id.
    if (!idToEvolvedRule.containsKey(ruleId)) {
      Optional<Rule> ruleWithEvolution = visitorHelper.getRuleWithEvolution(ruleId);
      idToEvolvedRule.put(ruleId, ruleWithEvolution);
      return ruleWithEvolution;
    }
    return idToEvolvedRule.get(ruleId);
  }

  public Id getEvolvedFunctionIdWithDomain(TreeEvaluable tree) {
    // Delegates with the tree's id; if that id is null the overload below returns null without
    // caching.
    return getEvolvedFunctionIdWithDomain(tree.getId());
  }

  public Id getEvolvedFunctionIdWithDomain(Id id) {
    // A null id short-circuits before the map, so null is never stored as a key.
    if (id == null) return null;
    if (!idToEvolvedFunctionId.containsKey(id)) {
      Id evolvedFunctionId = visitorHelper.getEvolvedFunctionIdWithDomain(id);
      idToEvolvedFunctionId.put(id, evolvedFunctionId);
      return evolvedFunctionId;
    }
    return idToEvolvedFunctionId.get(id);
  }

  public Boolean isDocumentedSystemFunction(Id id) {
    // Like isDocumented, the locale used is the one current at the first lookup for this id; the
    // boxed result is whatever visitorHelper returned.
    if (!idToIsSystemFunction.containsKey(id)) {
      idToIsSystemFunction.put(id, visitorHelper.isSystemFunction(id, serviceContextProvider.get().getLocale()));
    }
    return idToIsSystemFunction.get(id);
  }

  public boolean isInsideTopLevelLocalVariablesCall() {
    return isInsideTopLevelLocalVariablesCall;
  }

  /**
   * Null for a top-most context, otherwise the value fixed at the first child level.
   */
  public Boolean isInTopLevelLocalVariableDeclaration() {
    return isInTopLevelLocalVariableDeclaration;
  }

  public boolean isDynamicFeatureToggleEnabled() {
    return this.isDynamicFeatureToggleEnabled;
  }

  public boolean isSetDesignObjectFeatureToggleEnabled() {
    return this.isSetDesignObjectFeatureToggleEnabled;
  }

  public boolean isRecordFieldMetadataFeatureToggleEnabled() {
    return this.isRecordFieldMetadataFeatureToggleEnabled;
  }

  public boolean isRecordFieldDesignGuidanceFeatureToggleEnabled() {
    return this.isRecordFieldDesignGuidanceFeatureToggleEnabled;
  }

  public EnclosingLetFunctionOrRefreshVariableTree getEnclosingLetFunctionOrRefreshVariableContext() {
    // Starts at the parent, so this context's own tree is never tested. childIndex tracks the
    // parameter slot through which the walk entered each ancestor. Example: this context has index
    // 2, its parent P (not a let or refresh-variable tree) has index 0, and the grandparent G
    // matches. The first step gives P and 2; P fails the test, so the walk takes 0 and G, then G
    // matches and the result is G's tree with index 0.
    GuidanceTreeContext enclosingLetContext = parentContext;
    int childIndex = parentParameterIndex;
    while (enclosingLetContext != null && 
          !EnclosingLetFunctionOrRefreshVariableTree.isLetFunctionOrRefreshVariable(enclosingLetContext.getTree()))
    {
      // The index must be read before moving up, since it belongs to the context being left and
      // names its slot in the next ancestor.
      childIndex = enclosingLetContext.parentParameterIndex;
      enclosingLetContext = enclosingLetContext.parentContext;
    }
    // Null when no ancestor up to the top-most context matches.
    if (enclosingLetContext == null) return null;
    return new EnclosingLetFunctionOrRefreshVariableTree(enclosingLetContext.getTree(), childIndex);
  }

  /**
   * Copies every builder field by reference, so maps and sets stay shared with whatever the
   * builder was given, including a parent's caches.
   */
  private GuidanceTreeContext(Builder builder) {
    this.tree = builder.tree;
    this.parentContext = builder.parentContext;
    this.parentParameterIndex = builder.parentParameterIndex;
    this.designObjectId = builder.designObjectId;
    this.initialInScopeVariables = builder.initialInScopeVariables;
    this.initialRuleInputVariables = builder.initialRuleInputVariables;
    this.idsToIgnore = builder.idsToIgnore;
    this.isExpressionVariableDefinition = builder.isExpressionVariableDefinition;
    this.designObjects = builder.designObjects;
    this.customPluginFunctions = builder.customPluginFunctions;

    this.idToRule = builder.idToRule;
    this.idToFunction = builder.idToFunction;
    this.idToPluginReplacementFunction = builder.idToPluginFunction;
    this.idToVisibleRuleParameters = builder.idToVisibleRuleParameters;
    this.idToFunctionKeywords = builder.idToFunctionKeywords;
    this.idToPluginFunctionKeywords = builder.idToPluginFunctionKeywords;
    this.idToTypeKeywords = builder.idToTypeKeywords;
    this.idToIsDocumentedResult = builder.idToIsFunctionCallDocumented;
    this.idToEvolvedRule = builder.idToEvolvedRule;
    this.idToEvolvedFunctionId = builder.idToEvolvedFunctionId;
    this.idToIsSystemFunction = builder.idToIsSystemFunction;

    this.ruleRepository = builder.ruleRepository;
    this.functionRepository = builder.functionRepository;
    this.pluginReplacementFunctionRepository = builder.pluginReplacementFunctionRepository;
    this.visitorHelper = builder.visitorHelper;

    this.functionDocumentationHelper = builder.functionDocumentationHelper;
    this.serviceContextProvider = builder.serviceContextProvider;

    this.isInsideTopLevelLocalVariablesCall = builder.isInsideTopLevelLocalVariablesCall;
    this.isInTopLevelLocalVariableDeclaration = builder.isInTopLevelLocalVariableDeclaration;
    this.isDynamicFeatureToggleEnabled = builder.isDynamicFeatureToggleEnabled;
    this.isSetDesignObjectFeatureToggleEnabled = builder.isSetDesignObjectFeatureToggleEnabled;
    this.isRecordFieldMetadataFeatureToggleEnabled = builder.isRecordFieldMetadataFeatureToggleEnabled;
    this.isRecordFieldDesignGuidanceFeatureToggleEnabled = builder.isRecordFieldDesignGuidanceFeatureToggleEnabled;
  }

  /**
   * Uses an untouched Builder, so object fields are null, booleans false, parentParameterIndex 0
   * and the top-level declaration flag null; with no parent, isTopMostTreeContext returns true.
   */
  protected GuidanceTreeContext() {
    Builder builder = new GuidanceTreeContext.Builder();
    this.tree = builder.tree;
    this.parentContext = builder.parentContext;
    this.parentParameterIndex = builder.parentParameterIndex;
    this.designObjectId = builder.designObjectId;
    this.initialInScopeVariables = builder.initialInScopeVariables;
    this.initialRuleInputVariables = builder.initialRuleInputVariables;
    this.idsToIgnore = builder.idsToIgnore;
    this.isExpressionVariableDefinition = builder.isExpressionVariableDefinition;
    this.designObjects = builder.designObjects;
    this.customPluginFunctions = builder.customPluginFunctions;

    this.idToRule = builder.idToRule;
    this.idToFunction = builder.idToFunction;
    this.idToPluginReplacementFunction = builder.idToPluginFunction;
    this.idToVisibleRuleParameters = builder.idToVisibleRuleParameters;
    this.idToFunctionKeywords = builder.idToFunctionKeywords;
    this.idToPluginFunctionKeywords = builder.idToPluginFunctionKeywords;
    this.idToTypeKeywords = builder.idToTypeKeywords;
    this.idToIsDocumentedResult = builder.idToIsFunctionCallDocumented;
    this.idToEvolvedRule = builder.idToEvolvedRule;
    this.idToEvolvedFunctionId = builder.idToEvolvedFunctionId;
    this.idToIsSystemFunction = builder.idToIsSystemFunction;

    this.ruleRepository = builder.ruleRepository;
    this.functionRepository = builder.functionRepository;
    this.pluginReplacementFunctionRepository = builder.pluginReplacementFunctionRepository;
    this.visitorHelper = builder.visitorHelper;

    this.functionDocumentationHelper = builder.functionDocumentationHelper;
    this.serviceContextProvider = builder.serviceContextProvider;

    this.isInsideTopLevelLocalVariablesCall = builder.isInsideTopLevelLocalVariablesCall;
    this.isInTopLevelLocalVariableDeclaration = builder.isInTopLevelLocalVariableDeclaration;
    this.isDynamicFeatureToggleEnabled = builder.isDynamicFeatureToggleEnabled;
    this.isSetDesignObjectFeatureToggleEnabled = builder.isSetDesignObjectFeatureToggleEnabled;
    this.isRecordFieldMetadataFeatureToggleEnabled = builder.isRecordFieldMetadataFeatureToggleEnabled;
    this.isRecordFieldDesignGuidanceFeatureToggleEnabled = builder.isRecordFieldDesignGuidanceFeatureToggleEnabled;
  }

  /**
   * Used in two ways: GuidanceTreeContextProvider sets inputs one by one and calls
   * buildTopMostTreeContext, while childTreeContext calls buildChildTreeContext, which takes every
   * value from the parent instead.
   */
  public static class Builder {
    private GuidanceTreeContext parentContext;
    private Tree tree;
    private int parentParameterIndex;
    private RuleRepository ruleRepository;
    private FunctionRepository functionRepository;
    private FunctionRepository pluginReplacementFunctionRepository;
    private FunctionDocumentationHelper functionDocumentationHelper;
    private ServiceContextProvider serviceContextProvider;
    private VisitorHelper visitorHelper;
    private Id designObjectId;
    private Set<Id> initialInScopeVariables;
    private Set<Id> initialRuleInputVariables;
    private ImmutableSet<Id> idsToIgnore;
    private boolean isExpressionVariableDefinition;
    private Map<String, Object> designObjects;
    private Set<String> customPluginFunctions;
    private Map<Id, Rule> idToRule;
    private Map<Id, Evaluable> idToFunction;
    private Map<Id, Evaluable> idToPluginFunction;
    private Map<Id, List<String>> idToVisibleRuleParameters;
    private Map<Id, List<String>> idToFunctionKeywords;
    private Map<Id, List<String>> idToPluginFunctionKeywords;
    private Map<Id, List<String>> idToTypeKeywords;
    private Map<Id, Boolean> idToIsFunctionCallDocumented;
    private Map<Id, Optional<Rule>> idToEvolvedRule;
    private Map<Id, Id> idToEvolvedFunctionId;
    private Map<Id, Boolean> idToIsSystemFunction;
    private boolean isInsideTopLevelLocalVariablesCall;
    private Boolean isInTopLevelLocalVariableDeclaration;
    private boolean isDynamicFeatureToggleEnabled;
    private boolean isSetDesignObjectFeatureToggleEnabled;
    private boolean isRecordFieldMetadataFeatureToggleEnabled;
    private boolean isRecordFieldDesignGuidanceFeatureToggleEnabled;

    public Builder() {}

    public Builder tree(Tree tree) {
      this.tree = tree;
      return this;
    }

    public Builder ruleRepository(RuleRepository ruleRepository) {
      this.ruleRepository = ruleRepository;
      return this;
    }

    public Builder functionRepository(FunctionRepository functionRepository) {
      this.functionRepository = functionRepository;
      return this;
    }

    public Builder pluginReplacementFunctionRepository(FunctionRepository pluginRepository) {
      this.pluginReplacementFunctionRepository = pluginRepository;
      return this;
    }

    public Builder visitorHelper(VisitorHelper visitorHelper) {
      this.visitorHelper = visitorHelper;
      return this;
    }

    public Builder designObjectId(Id designObjectId) {
      this.designObjectId = designObjectId;
      return this;
    }

    public Builder initialInScopeVariables(Set<Id> initialInScopeVariables) {
      this.initialInScopeVariables = initialInScopeVariables;
      return this;
    }

    public Builder designObjects(Map<String, Object> designObjects) {
      this.designObjects = designObjects;
      return this;
    }

    public Builder initialRuleInputVariables(Set<Id> initialRuleInputVariables) {
      this.initialRuleInputVariables = initialRuleInputVariables;
      return this;
    }

    public Builder idsToIgnore(ImmutableSet<Id> idsToIgnore) {
      this.idsToIgnore = idsToIgnore;
      return this;
    }

    public Builder isExpressionVariableDefinition(boolean isExpressionVariableDefinition) {
      this.isExpressionVariableDefinition = isExpressionVariableDefinition;
      return this;
    }

    public Builder customPluginFunctions(Set<String> customPluginFunctions) {
      this.customPluginFunctions = customPluginFunctions;
      return this;
    }

    public Builder serviceContextProvider(ServiceContextProvider serviceContextProvider) {
      this.serviceContextProvider = serviceContextProvider;
      return this;
    }

    public Builder functionDocumentationHelper(FunctionDocumentationHelper functionDocumentationHelper) {
      this.functionDocumentationHelper = functionDocumentationHelper;
      return this;
    }

    public Builder isInsideTopLevelLocalVariablesCall() {
      // Requires tree(...) to have been called first, since it reads the tree id. The result is
      // true only when no parent is set and the tree's id equals LocalVariables.FN_ID; children
      // then inherit it unchanged.
      Id treeId = tree.getId();
      this.isInsideTopLevelLocalVariablesCall =
          parentContext == null
              && Objects.equals(treeId, LocalVariables.FN_ID);
      return this;
    }

    public Builder readFeatureToggles(FeatureToggleClient featureToggleClient) {
      // Each of the four toggles is read once here and then copied to children.
      this.isDynamicFeatureToggleEnabled = featureToggleClient.isFeatureEnabled(DYNAMIC_FEATURE_TOGGLE);
      this.isSetDesignObjectFeatureToggleEnabled = featureToggleClient.isFeatureEnabled(SET_DESIGN_OBJECT_FEATURE_TOGGLE);
      this.isRecordFieldMetadataFeatureToggleEnabled = featureToggleClient.isFeatureEnabled(RECORD_FIELD_METADATA_FEATURE_TOGGLE);
      this.isRecordFieldDesignGuidanceFeatureToggleEnabled = featureToggleClient.isFeatureEnabled(RECORD_FIELD_DESIGN_GUIDANCE_FEATURE_TOGGLE);
      return this;
    }

    /** Build context without parent context on the assumption that there is no parent context */
    public GuidanceTreeContext buildTopMostTreeContext() {
      // Parent and index are overwritten here no matter what was set earlier, so a top-most
      // context always has a null parent and index -1.
      this.parentContext = null;
      this.parentParameterIndex = -1;

      // One fresh set of cache maps per top-most context; every descendant shares these same
      // instances.
      this.idToRule = new HashMap<>();
      this.idToFunction = new HashMap<>();
      this.idToPluginFunction = new HashMap<>();
      this.idToVisibleRuleParameters = new HashMap<>();
      this.idToFunctionKeywords = new HashMap<>();
      this.idToPluginFunctionKeywords = new HashMap<>();
      this.idToTypeKeywords = new HashMap<>();
      this.idToIsFunctionCallDocumented = new HashMap<>();
      this.idToEvolvedRule = new HashMap<>();
      this.idToEvolvedFunctionId = new HashMap<>();
      this.idToIsSystemFunction = new HashMap<>();
      // Null marks that no child level has yet decided whether it lies in a top-level local
      // variable declaration.
      this.isInTopLevelLocalVariableDeclaration = null;

      return new GuidanceTreeContext(this);
    }

    /** Build child context that extends parent context */
    public GuidanceTreeContext buildChildTreeContext(
        GuidanceTreeContext parentContext,
        Tree childTree,
        int parentParameterIndex) {

      this.parentContext = parentContext;
      this.tree = childTree;
      this.parentParameterIndex = parentParameterIndex;

      // copy properties
      this.ruleRepository = parentContext.ruleRepository;
      this.functionRepository = parentContext.functionRepository;
      this.functionDocumentationHelper = parentContext.functionDocumentationHelper;
      this.serviceContextProvider = parentContext.serviceContextProvider;
      this.pluginReplacementFunctionRepository = parentContext.pluginReplacementFunctionRepository;
      this.visitorHelper = parentContext.visitorHelper;
      this.designObjectId = parentContext.designObjectId;
      this.initialInScopeVariables = parentContext.initialInScopeVariables;
      // May still be null if the parent never called getInitialRuleInputVariables; the child then
      // computes its own set. The same holds for customPluginFunctions.
      this.initialRuleInputVariables = parentContext.initialRuleInputVariables;
      this.isExpressionVariableDefinition = parentContext.isExpressionVariableDefinition;
      this.designObjects = parentContext.designObjects;
      this.customPluginFunctions = parentContext.customPluginFunctions;

      this.idToRule = parentContext.idToRule;
      this.idToFunction = parentContext.idToFunction;
      this.idToPluginFunction = parentContext.idToPluginReplacementFunction;
      this.idToVisibleRuleParameters = parentContext.idToVisibleRuleParameters;
      this.idToIsFunctionCallDocumented = parentContext.idToIsDocumentedResult;
      this.idToEvolvedRule = parentContext.idToEvolvedRule;
      this.idToEvolvedFunctionId = parentContext.idToEvolvedFunctionId;
      this.idToIsSystemFunction = parentContext.idToIsSystemFunction;
      this.idToFunctionKeywords = parentContext.idToFunctionKeywords;
      this.idToPluginFunctionKeywords = parentContext.idToPluginFunctionKeywords;
      this.idToTypeKeywords = parentContext.idToTypeKeywords;
      // Inherited as is, so the ignore set chosen at the top applies to every node of the walk.
      this.idsToIgnore = parentContext.idsToIgnore;

      // Taken from the parent rather than recomputed, so it always reflects the top-most tree
      // only.
      this.isInsideTopLevelLocalVariablesCall = parentContext.isInsideTopLevelLocalVariablesCall;
      // True when the child tree has a let binding in the LOCAL or DEFAULT domain.
      boolean isLocalVariableDeclaration =
          tree.getLetBinding() != null
              && (tree.getLetBinding().isDomain(Domain.LOCAL) || tree.getLetBinding().isDomain(Domain.DEFAULT));
      // The first non-null value wins and is inherited from then on. Example: the top is null; a
      // child with a LOCAL binding gets true, and all its descendants keep true even without
      // bindings. A sibling with no binding gets false, and its subtree stays false.
      this.isInTopLevelLocalVariableDeclaration =
          parentContext.isInTopLevelLocalVariableDeclaration == null ? isLocalVariableDeclaration : parentContext.isInTopLevelLocalVariableDeclaration;
      
      // copy feature toggle results
      this.isDynamicFeatureToggleEnabled = parentContext.isDynamicFeatureToggleEnabled;
      this.isSetDesignObjectFeatureToggleEnabled = parentContext.isSetDesignObjectFeatureToggleEnabled;
      this.isRecordFieldMetadataFeatureToggleEnabled = parentContext.isRecordFieldMetadataFeatureToggleEnabled;
      this.isRecordFieldDesignGuidanceFeatureToggleEnabled = parentContext.isRecordFieldDesignGuidanceFeatureToggleEnabled;

      // The child keeps a reference to its parent, which keeps the chain walkable upward.
      return new GuidanceTreeContext(this);
    }
  }
}
