/*
 * Tests the guidance expression functions, the dismiss reaction and a scripted command session
 * against a fresh Spring context built by ExampleHost.createContext for each test. Each test
 * drives the code in two ways: ExampleHost.execute runs textual commands such as "replicate",
 * "user" and "react", and the context's Evaluator evaluates expression strings. The helpers rule
 * and dto build those strings, always for an expression rule with uuid "r1", so PERSISTED reads
 * back whatever the test stored. The context is closed after every test, so stored guidance and
 * feature toggles set in one test never reach another.
 */
package com.torneno.designguidance.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.configuration.FeatureToggles;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.eval.Evaluator;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentFieldAddressable;
import com.torneno.core.util.FluentValueList;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.function.LogGuidanceDiffsOnLoadFunction;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.features.FeatureToggleClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The guidance functions (guidance for a DTO, persisted guidance, diffs logged on load), the dismiss reaction and a command session, through the example host. */
class GuidanceFunctionsTest {
  /**
   * Used two ways: concatenated into expression and command strings, and narrowed to int where it
   * is compared with a record field.
   */
  private static final Long RULE_TYPE = Type.CONTENT_FREEFORM_RULE.getTypeId();
  private static final String UNUSED = "sysrule.designGuidance.expressions.unusedLocalVariables";
  /**
   * Only local!b is defined and never read, because the body reads local!a, so one instance of the
   * unused-locals guidance is expected.
   */
  private static final String ONE_UNUSED = "a!localVariables(local!a: 1, local!b: 2, local!a)";
  /**
   * Both local!b and local!c go unread, so the guidance key appears once with instanceCount 2.
   */
  private static final String TWO_UNUSED = "a!localVariables(local!a: 1, local!b: 2, local!c: 3, local!a)";
  private static final String PERSISTED = "sys!getPersistedGuidanceForObject(type!ContentRuleFreeform, \"r1\")";

  private AnnotationConfigApplicationContext context;
  private ExampleHost host;
  private Evaluator evaluator;

  /**
   * A new context per test gives every test an empty store, default toggles and the default user.
   */
  @BeforeEach
  void start() {
    context = ExampleHost.createContext();
    host = new ExampleHost(context);
    evaluator = context.getBean(Evaluator.class);
  }

  @AfterEach
  void stop() {
    context.close();
  }

  /** An expression rule record; only "admin" may view it, and nobody administers it. */
  private static String rule(String definition) {
    // The definition is spliced between double quotes without escaping, so a definition passed
    // here must not contain a double quote.
    return "type!ExpressionRule(id: 1, uuid: \"r1\", name: \"total\", modifierId: 7, definition: \"" + definition
        + "\", roles: {viewer: {\"admin\"}})";
  }

  private static String dto(String definition) {
    return "sys!calculateGuidanceForDto(type!ContentRuleFreeform, " + rule(definition) + ", \"r1\")";
  }

  /**
   * Unwraps each item of an expression list into its Record; an item that is not a record fails
   * the cast.
   */
  private static List<Record> records(Value list) {
    List<Record> records = new ArrayList<>();
    FluentValueList.createFromExisting(list).forEach(item -> records.add((Record) item.getValue()));
    return records;
  }

  @Test
  void calculateGuidanceForDtoGivesEachKeyWithItsCountUnlessToggledOff() {
    // Two unused locals still give a single dictionary entry, because guidances are keyed by
    // guidance key and the count goes into instanceCount.
    Value result = evaluator.eval(dto(TWO_UNUSED));
    Dictionary guidances = (Dictionary) FluentFieldAddressable.FACTORY.create(result).get("guidances").getValue();
    assertEquals(Set.of(UNUSED), guidances.keys());
    Record guidance = (Record) guidances.getValue(UNUSED).getValue();
    // The record holds Integer values, and List equality calls equals on each element, where a
    // Long never equals an Integer, so the type id is narrowed first.
    assertEquals(List.of(2, "r1", RULE_TYPE.intValue(), false), List.of(guidance.get("instanceCount"), guidance.get("objectUuid"),
        guidance.get("objectTypeId"), guidance.get("dismissed")));
    assertEquals("SUCCESS", FluentFieldAddressable.FACTORY.create(result).get("status").toString());

    // With the expression-rule toggle off, the same calculation returns an empty guidances
    // dictionary.
    context.getBean(FeatureToggleClient.class).setFeatureEnabled(FeatureToggles.EXPRESSION_RULE, false);
    assertTrue(((Dictionary) evaluator.eval(dto(TWO_UNUSED) + ".guidances").getValue()).isEmpty());
  }

  @Test
  void persistedGuidanceIsGivenOnlyToUsersWhoMayViewTheObject() {
    // Replicating the rule stores its guidance under "r1", which PERSISTED then reads.
    host.execute("replicate " + rule(ONE_UNUSED));
    List<Record> stored = records(evaluator.eval(PERSISTED));
    // Only the recommendation is returned, although the service holds two keys for the rule, as
    // the next assertion shows.
    assertEquals(List.of(UNUSED), stored.stream().map(record -> record.get("designGuidanceKey")).collect(Collectors.toList()));
    // The stored security warning (nobody administers the rule) is not a recommendation.
    List<DesignGuidance> all = context.getBean(DesignGuidanceService.class).getDesignGuidances(RULE_TYPE, "r1");
    assertEquals(Set.of(UNUSED, ExpressionRuleSecurityCalculator.NO_ADMINISTRATORS_KEY),
        all.stream().map(DesignGuidance::getDesignGuidanceKey).collect(Collectors.toSet()));

    // bob is not in the rule's viewer role, so the same query gives an empty list.
    host.execute("user bob");
    assertTrue(Value.isEmptyList(evaluator.eval(PERSISTED)));
  }

  @Test
  void guidanceDiffsAreLoggedOnlyWhenStoredAndDtoGuidanceDiffer() {
    // A missing domain is HIGH guidance: its priority must compare equal on both sides too.
    String unusedAndMissingDomain = "a!localVariables(local!a: 1, local!b: sum(2), local!a)";
    host.execute("replicate " + rule(unusedAndMissingDomain));
    // SimpleLayout writes "LEVEL - message", which is the form the startsWith check below expects.
    StringWriter log = new StringWriter();
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger logger = Logger.getLogger(LogGuidanceDiffsOnLoadFunction.class);
    logger.addAppender(appender);
    try {
      evaluator.eval("sys!logGuidanceDiffsOnLoad(" + PERSISTED + ", " + dto(unusedAndMissingDomain) + ".guidances, \"r1\")");
      // The stored and recalculated guidance hold the same keys and counts, so nothing is logged.
      assertEquals("", log.toString());
      // The recalculated TWO_UNUSED guidance has count 2 where the stored count is 1, and it lacks
      // the missing-domain key, so a WARN line is written.
      evaluator.eval("sys!logGuidanceDiffsOnLoad(" + PERSISTED + ", " + dto(TWO_UNUSED) + ".guidances, \"r1\")");
      assertTrue(log.toString().startsWith("WARN - Warnings for uuid: r1 are different"), log.toString());
      // The function takes three arguments, so a call with one is rejected before anything is
      // compared.
      assertThrows(ParameterCountException.class, () -> evaluator.eval("sys!logGuidanceDiffsOnLoad(" + PERSISTED + ")"));
    } finally {
      // The logger is shared by the whole JVM, so the appender is removed even if an assertion
      // fails.
      logger.removeAppender(appender);
    }
  }

  @Test
  void dismissReactionDismissesTheKeysAndCountsTheImpact() {
    host.execute("replicate " + rule(ONE_UNUSED));
    String metric = "guidance.expressionRule.unusedLocalVariables.dismissed";
    // The counter is static and outlives the context, so the test checks the increase instead of
    // an absolute count.
    long before = ProductMetricsAggregatedDataCollector.getCount(metric);
    assertEquals("done", host.execute("react dismiss_guidance_reaction(\"r1\", " + RULE_TYPE + ", {\"" + UNUSED + "\"})"));
    // ONE_UNUSED yields a single recommendation, so index 0 is the dismissed one.
    assertEquals(true, records(evaluator.eval(PERSISTED)).get(0).get("dismissed"));
    assertEquals(before + 1, ProductMetricsAggregatedDataCollector.getCount(metric));
  }

  /** The sample session of the README: each command prints its result, and the loop goes on after an error. */
  @Test
  void theSampleSessionPrintsEachCommandsResult() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The session file is resolved against the working directory, so the test must run from the
    // module folder.
    host.run(Files.newBufferedReader(Path.of("sample-session.txt")), new PrintStream(out, true, StandardCharsets.UTF_8));

    // Splitting on the prompt puts the output of the n-th command at index n; index 0 holds
    // whatever was printed before the first prompt.
    String[] outputs = out.toString(StandardCharsets.UTF_8).split(Pattern.quote(ExampleHost.PROMPT));
    assertEquals(22, outputs.length);
    assertTrue(outputs[1].contains("designGuidanceKey: " + UNUSED), outputs[1]);
    assertEquals("{}", outputs[3].trim());
    assertTrue(outputs[5].contains("successful=2, failures={}"), outputs[5]);
    assertEquals("{}", outputs[8].trim());
    assertTrue(outputs[13].contains("designGuidanceKey: sysrule.designGuidance.expressions.missingDomain, metaData: null, dismissed: true"), outputs[13]);
    assertTrue(outputs[14].startsWith("objects: 1, page from 1\ntotal (type " + RULE_TYPE + ", uuid r1, modifier 7): [" + UNUSED + "]"), outputs[14]);
    assertTrue(outputs[15].endsWith("monitoring rows written\n"), outputs[15]);
    assertTrue(outputs[17].contains("dismissed: false, objectUuid: r1, instanceCount: 2"), outputs[17]);
    assertEquals("objects: 0, page from 1", outputs[19].trim());
    // The unknown function becomes an error line instead of ending the loop, which is why a
    // further element follows it.
    assertEquals("error: Unknown function nope", outputs[20].trim());
  }
}
