/*
 * Checks the three kinds of monitoring rows that DesignGuidanceMetricsWriter logs after two rules
 * are bulk-loaded and one guidance is dismissed. An appender is attached to the logger of each
 * metrics class before writeMetrics runs, each formatting with that class's Layout into its own
 * StringWriter. Each captured text is then split into a header and data rows, with the leading
 * timestamp cut from every data row, and compared with fixed CSV lines.
 */
package com.torneno.designguidance.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.TxnIdAndValue;
import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetrics;
import com.torneno.designguidance.monitoring.DesignGuidanceMetrics;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsWriter;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetrics;
import com.torneno.designguidance.services.DesignGuidanceService;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The monitoring rows the writer logs, each formatted by its metrics class's Layout. */
class MonitoringRowsTest {

  @Test
  void rowsMatchTheStoredGuidance() {
    // try-with-resources closes the context even when an assertion fails.
    try (AnnotationConfigApplicationContext context = ExampleHost.createContext()) {
      ExpressionRulePersister persister = context.getBean(ExpressionRulePersister.class);
      Long rule = Type.CONTENT_FREEFORM_RULE.getTypeId();
      // two rules with an unused local, the first also without administrators (a security warning); then one dismissed
      persister.upsert(List.of(new TxnIdAndValue<>(1, new ExpressionRule(rule, 1L, "m1", "M1", 5L, "a!localVariables(local!a: 1, 2)", Map.of())),
          new TxnIdAndValue<>(2, new ExpressionRule(rule, 2L, "m2", "M2", 5L, "a!localVariables(local!a: 1, 2)",
              Map.of("administrator", List.of("admin"))))), ReplicationAction.BULK_LOAD);
      DesignGuidanceService<?> service = context.getBean(DesignGuidanceService.class);
      // m2's only recommendation is the unused-local one, so index 0 selects it.
      String unused = service.getDesignGuidanceRecommendations(rule, "m2").get(0).getDesignGuidanceKey();
      service.updateDismissed("m2", rule, Set.of(unused), true);

      StringWriter totals = capture(DesignGuidanceMetrics.class, new DesignGuidanceMetrics.Layout());
      StringWriter findings = capture(DesignGuidanceFindingMetrics.class, new DesignGuidanceFindingMetrics.Layout());
      StringWriter types = capture(DesignGuidanceObjectTypeMetrics.class, new DesignGuidanceObjectTypeMetrics.Layout());
      // The appenders must be attached before this call, or its lines would not be captured.
      context.getBean(DesignGuidanceMetricsWriter.class).writeMetrics();

      // total, active, dismissed, migrated guidance; objects total, active, dismissed, both; active warnings,
      // active recommendations; objects with recommendations, with active warnings, with active recommendations
      assertEquals(List.of(header(new DesignGuidanceMetrics.Layout()), "3,2,1,3,2,1,1,0,1,1,2,1,1"), rows(totals));
      assertEquals(List.of(header(new DesignGuidanceFindingMetrics.Layout()),
          "sysrule.designGuidance.expressionRule.security.noAdministrators,1,1,0", unused + ",2,1,1"), rows(findings));
      // Only expression rules are stored, so the per-type row repeats the totals behind the type
      // name.
      assertEquals(List.of(header(new DesignGuidanceObjectTypeMetrics.Layout()), "expressionRule,3,2,1,3,2,1,1,0,1,1,2,1,1"), rows(types));
    }
  }

  private static StringWriter capture(Class<?> metricsClass, Layout layout) {
    StringWriter out = new StringWriter();
    WriterAppender appender = new WriterAppender(layout, out);
    // Flushing every event means the writer already holds all rows once writeMetrics returns.
    appender.setImmediateFlush(true);
    Logger.getLogger(metricsClass).addAppender(appender);
    return out;
  }

  private static String header(Layout layout) {
    return layout.getHeader().trim();
  }

  /** The lines written, each row without its leading timestamp. */
  private static List<String> rows(StringWriter out) {
    List<String> lines = Arrays.asList(out.toString().trim().split("\\R"));
    // The header line is kept whole; every later line loses all text up to and including its first
    // comma, which is the timestamp.
    return Stream.concat(lines.stream().limit(1), lines.stream().skip(1).map(line -> line.substring(line.indexOf(',') + 1))).toList();
  }
}
