/*
 * Starts the example host's Spring context once, fetches the CalculateExpressionGuidance function
 * from it, and shares both across every test until the context is closed. Most tests go through
 * the guidance helper, which evaluates the function, checks each result's tooltip against the
 * design guidance bundle, and turns each result into a sorted "key@line:column" string. The cache
 * test calls the function directly, and other tests call the expression calculator, the parameter
 * formatter and the tree context provider themselves. The cases cover scoping, unused locals,
 * missing domains, keyword syntax, environment support, undocumented functions, dismissed keys,
 * failing input, caching, parameter formatting and refresh frequency.
 */
package com.torneno.designguidance.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.cache.Cache;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvalState;
import com.torneno.core.expr.Lexer;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.DesignGuidanceEnvironment;
import com.torneno.designguidance.expression.DesignGuidanceExpressionCalculator;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContextProvider;
import com.torneno.designguidance.expression.visitors.UnsupportedFunctionParameterFormatter;
import com.torneno.designguidance.function.CalculateExpressionGuidance;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Expression guidance and the formatting of its custom parameters, on the module as the example host starts it. */
class ExpressionGuidanceTest {
  /**
   * Stripped from each reported key by length alone, so every key the function returns is expected
   * to begin with this text.
   */
  private static final String KEY_PREFIX = "sysrule.designGuidance.expressions.";
  /**
   * Set once in start() and read by every test, so each test works against the same beans and the
   * same expression cache.
   */
  private static AnnotationConfigApplicationContext context;
  private static CalculateExpressionGuidance function;

  @BeforeAll
  static void start() {
    context = ExampleHost.createContext();
    function = context.getBean(CalculateExpressionGuidance.class);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  private static List<String> guidance(String expression, String... environments) {
    // Without bindings the second argument is the null value, so any domain-prefixed name is
    // unknown to the function.
    return guidance(new EvalPath(), expression, Type.NULL.nullValue(), environments);
  }

  /**
   * Calls the function with no variable definition (environments LOW_CODE_PLATFORM when none are given) and gives
   * each result as "key@line:column" with the key's last part and any custom parameters, sorted. Each result's
   * tooltip must be its key's text in the bundle.
   */
  private static List<String> guidance(EvalPath path, String expression, Value bindings, String... environments) {
    // Arguments go in this order: expression, bindings, a false flag, and the environment names.
    // With no names given, the list holds LOW_CODE_PLATFORM alone.
    Value[] arguments = {Type.STRING.valueOf(expression), bindings, Type.BOOLEAN.valueOf(false),
        Type.LIST_OF_STRING.valueOf(environments.length == 0 ? new String[] {"LOW_CODE_PLATFORM"} : environments)};
    // Evaluates under the host's own service context, the admin user in US English, as provided by
    // the Spring bean.
    Value result = function.eval(path, arguments, new AppianScriptContext(context.getBean(ServiceContextProvider.class).get()));
    ResourceBundle bundle = ResourceBundle.getBundle(CalculateExpressionGuidance.DESIGN_GUIDANCE_BUNDLE, Locale.US);
    List<String> found = new ArrayList<>();
    for (Record record : (Record[]) result.getValue()) {
      String key = record.getValue("designGuidanceKey").toString();
      // Each result's tooltip must equal the bundle text for its key plus ".tooltip", so a key
      // without bundle text fails here with a missing-resource exception.
      assertEquals(bundle.getString(key + ".tooltip"), record.getValue("guidanceTooltip").toString());
      Value parameters = record.getValue("customMessageParameters");
      found.add(key.substring(KEY_PREFIX.length()) + "@" + record.getValue("startLine") + ":" + record.getValue("startChar")
          + (Value.isNull(parameters) ? "" : " " + parameters));
    }
    // Natural string order makes the assertions independent of the order in which the visitors
    // report their findings.
    found.sort(null);
    return found;
  }

  private static Value bindings(String domain, Value names) {
    // Builds a dictionary with a single domain, such as "ri", mapped to the names bound under it.
    return Type.DICTIONARY.valueOf(Map.of(domain, names));
  }

  @Test
  void reportsScopeUnusedLocalsAndMissingDomains() {
    // Column 26 is where local!b appears as the value of local!a: "a!localVariables(" takes 17
    // characters and "local!a: " takes 9 more, and local!b is defined only after that point.
    assertEquals(List.of("incorrectlyScopedVariable@0:26"),
        guidance("a!localVariables(local!a: local!b, local!b: 1, local!a + local!b)"));
    // Column 29 is the definition of local!b (17 + 12 characters for "local!a: 1, "), which the
    // body never reads.
    assertEquals(List.of("unusedLocalVariables@0:29"), guidance("a!localVariables(local!a: 1, local!b: 2, local!a)"));
    Value ri = bindings("ri", Type.LIST_OF_STRING.valueOf(new String[] {"x"}));
    // ri!x is bound and so raises nothing. The bare sum at column 0 lacks a domain, and the bare y
    // at column 10 gets both a scoping finding and a domain finding.
    assertEquals(List.of("incorrectlyScopedVariable@0:10", "missingDomain@0:0", "missingDomain@0:10"),
        guidance(new EvalPath(), "sum(ri!x, y)", ri));
    // A binding may also be a record with a quoted name.
    Value quoted = bindings("ri", Type.LIST_OF_VARIANT.valueOf(List.of(Map.of("name", "'x'"))));
    // With a domain written on sum and x bound as a quoted record name, no finding is left.
    assertEquals(List.of(), guidance(new EvalPath(), "fn!sum(ri!x)", quoted));
  }

  @Test
  void reportsKeywordMisuseOfRulesAndTypes() {
    assertEquals(List.of("missingKeywordSyntax@0:0"), guidance("rule!total(1, 2)"));
    assertEquals(List.of("missingKeywordSyntax@0:0"), guidance("type!Person(\"Ann\", 30)"));
    assertEquals(List.of(), guidance("rule!total(a: 1, b: 2)"));
    // Column 17 is the keyword c, which the rule has no parameter for: "rule!total(" takes 11
    // characters and "a: 1, " takes 6.
    assertEquals(List.of("unrecognizedKeyword@0:17"), guidance("rule!total(a: 1, c: 2)"));
    assertEquals(List.of("unrecognizedKeyword@0:7"), guidance("fn!sum(valu: 1)"));
    // Written as "a = 1", the argument is read as a comparison on a bare name, so column 11 draws
    // three findings and the call still lacks keywords.
    assertEquals(List.of("incorrectlyScopedVariable@0:11", "invalidKeywordSyntax@0:11", "missingDomain@0:11",
        "missingKeywordSyntax@0:0"), guidance("rule!total(a = 1)"));
  }

  @Test
  void reportsFunctionsUnsupportedInTheRequestedEnvironment() {
    String webOnly = "fn!webbanner(fn!tallyoffline(1))";
    // Only the outer fn!webbanner is reported, with the function name as its custom parameter. The
    // nested fn!tallyoffline is not flagged in these environments, and the default environment
    // flags nothing.
    assertEquals(List.of("unsupportedOfflineFunction@0:0 {fn!webbanner}"), guidance(webOnly, "DYNAMIC_OFFLINE"));
    assertEquals(List.of("unsupportedBaseInterfaceOfflineFunction@0:0 {fn!webbanner}"),
        guidance(webOnly, "DYNAMIC_OFFLINE_BASE_INTERFACE"));
    assertEquals(List.of("unsupportedPortalFunction@0:0 {fn!webbanner}"), guidance(webOnly, "PORTALS"));
    assertEquals(List.of(), guidance(webOnly));

    String partly = "a!localVariables(local!a: fn!tallyoffline(1), fn!tallyoffline(local!a))";
    // Column 26 is the call that is local!a's value. Column 46 is the call in the body: 26 plus 9
    // for "local!a: " plus 11 for "fn!tallyoffline(1), ".
    assertEquals(List.of("partiallySupportedPrecedentOfflineFunction@0:26 {fn!tallyoffline}",
        "partiallySupportedPrecedentOfflineFunction@0:46 {fn!tallyoffline}"), guidance(partly, "DYNAMIC_OFFLINE_REEVALUATION_SCOPE"));
    // The call that is a top-level local's value is allowed.
    assertEquals(List.of("partiallySupportedOfflineFunction@0:46 {fn!tallyoffline}"),
        guidance(partly, "DYNAMIC_OFFLINE_BASE_INTERFACE_NO_BOTTOM_LEVEL_REFERENCE"));
  }

  @Test
  void reportsUndocumentedFunctions() {
    // Only the outer fn!oldhash is flagged, because the nested fn!sum is documented and written
    // with its domain.
    assertEquals(List.of("usesUndocumentedFunction@0:0"), guidance("fn!oldhash(fn!sum(1))"));
    // Written without its domain, an undocumented function is not told to add one; a documented one is.
    assertEquals(List.of("usesUndocumentedFunction@0:0"), guidance("oldhash(1)"));
    assertEquals(List.of("missingDomain@0:0"), guidance("sum(1)"));
  }

  @Test
  void leavesOutDismissedKeysAndFailuresAndAnswersRepeatsFromTheCache() {
    // Putting the full missingDomain key into the dismissedGuidanceKeys eval state hides every
    // missingDomain finding, so only the scoping finding on y at column 4 remains.
    EvalPath dismissing = new EvalPath().setEvalState(EvalState.generateNameKey("dismissedGuidanceKeys"),
        Type.LIST_OF_STRING.valueOf(new String[] {KEY_PREFIX + "missingDomain"}));
    assertEquals(List.of("incorrectlyScopedVariable@0:4"), guidance(dismissing, "sum(y)", Type.NULL.nullValue()));
    // An unknown environment name yields no results at all, and so does the unbalanced "sum(y" on
    // the next line.
    assertEquals(List.of(), guidance("sum(y)", "NO_SUCH_ENVIRONMENT"));
    assertEquals(List.of(), guidance("sum(y"));

    // Results carry their cache key; replacing the cached entry changes what the same call returns.
    String expression = "fn!sum(z)";
    // Called directly, because the helper cannot pass a null environments list.
    Value first = function.eval(new EvalPath(), new Value[] {Type.STRING.valueOf(expression), Type.NULL.nullValue(),
        Type.BOOLEAN.valueOf(false), Type.LIST_OF_STRING.nullValue()}, new AppianScriptContext(context.getBean(ServiceContextProvider.class).get()));
    String key = ((Record[]) first.getValue())[0].getValue("expressionInfoHash").toString();
    Cache cache = context.getBean("designGuidanceExpressionCache", Cache.class);
    assertNotNull(cache.get(key));
    // Replacing the cached entry with an empty list makes the next identical call return nothing,
    // which shows the answer is read from the cache rather than worked out again.
    cache.fastPut(key, List.of());
    assertEquals(List.of(), guidance(expression));
  }

  @Test
  void formatsUnsupportedFunctionsWithTheirLines() throws Exception {
    DesignGuidanceExpressionCalculator calculator = context.getBean(DesignGuidanceExpressionCalculator.class);
    String text = context.getBean(UnsupportedFunctionParameterFormatter.class).formatCustomParameters(
        calculator.getExpressionGuidance("fn!webbanner(\n  fn!webbanner(1) & fn!webbanner(2)\n)", "formatter", ImmutableSet.of(), false,
            null, ImmutableSet.of(), EnumSet.of(DesignGuidanceEnvironment.PORTALS)), Locale.US);
    assertEquals("fn!webbanner (lines 1, 2)", text);
  }

  @Test
  void findsRefreshesThatAreTooFrequent() {
    GuidanceTreeContextProvider provider = context.getBean(GuidanceTreeContextProvider.class);
    // Intervals of 1/3 and 0.25 and refreshAlways: true are expected to count as too frequent, and
    // an interval of 30 is not.
    for (String refresh : List.of("refreshInterval: 1/3", "refreshInterval: 0.25", "refreshAlways: true", "refreshInterval: 30")) {
      Tree tree = ParseFactory.create(Lexer.lexWithoutEvo("a!refreshVariable(value: x, " + refresh + ")")).getParseTree();
      // Builds the root context with no known names and takes the child context of the body's
      // first node, the a!refreshVariable call itself.
      GuidanceTreeContext value = provider.newContext(tree, Set.of(), false, null).childTreeContext(tree.getBody()[0], 0, null);
      // The refresh text is passed as the assertion message, so a failure names the setting that
      // broke.
      assertEquals(!refresh.endsWith("30"), value.getEnclosingLetFunctionOrRefreshVariableContext().isRefreshTooFrequent(), refresh);
    }
  }
}
