/*
 * Holds static Prometheus histograms and counters for design guidance, and none of these metrics
 * are created per call. Each one is built and registered in the default registry when the class is
 * first loaded. All of them share one namespace and subsystem, so their full names share one
 * prefix. Callers observe durations into the histograms and increment the counters directly, and
 * the private constructor blocks instances. Registering the same full name twice in the default
 * registry throws, so every name here must stay unique.
 */
package com.torneno.designguidance.metrics;

import com.torneno.monitoring.prometheus.common.OldMetricsHandlerUtil;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

/**
 * Contains collectors for gathering metrics relating to design guidance.
 * Collectors can be added to these class to track metrics such as: execution time, success/failure counts, request counts
 */
public final class DesignGuidancePrometheusMetricsCollector {
  private static final String APPIAN_NAMESPACE = "appian";
  private static final String DESIGN_GUIDANCE_SUBSYSTEM = "design_guidance";

  /**
   * Shared upper bounds, in seconds, for most histograms here. A sample of 0.3 is counted first in
   * the 0.5 bucket, and anything above 5.0 lands only in the implicit +Inf bucket.
   */
  private static final double[] BUCKETS = new double[] { 0.05, 0.1, 0.5, 1.0, 5.0 };

  private DesignGuidancePrometheusMetricsCollector() {
  }

  /**
   * Plain constants on the same seconds scale as the histograms; nothing in this class reads
   * either threshold.
   */
  public static final double UPSERT_TIMER_THRESHOLD = 10.0;

  public static final double GUIDANCE_CALCULATION_TIMER_THRESHOLD = 1.0;

  /**
   * The full metric name becomes appian_design_guidance_sail_function_duration_seconds, joined
   * from namespace, subsystem and name with underscores.
   */
  public static final Histogram designGuidanceSailFunctionTimeHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("sail_function_duration_seconds")
      .help("Design Guidance Sail Function Time in Seconds")
      .buckets(BUCKETS)
      .register();

  public static final Histogram expressionGuidanceSailFunctionTimeHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("expression_guidance_duration_seconds")
      .help("Expression Guidance Sail Function Time in Seconds")
      .buckets(BUCKETS)
      .register();

  /**
   * Unlike the other histograms, it has its own wider buckets reaching 300 seconds, so a 45-second
   * upsert is counted first in the 60.0 bucket rather than only in +Inf.
   */
  public static final Histogram upsertTimerHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("upsert_duration_seconds")
      .help("Design guidance upsert time is in Seconds")
      .buckets(0.1, 5.0, 30.0, 60.0, 120.0, 300.0)
      .register();

  public static final Histogram guidanceCalculationInPersisterTimerHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("calculation_in_persister_duration_seconds")
      .help("Design guidance calculation time in persister is in Seconds")
      .buckets(BUCKETS)
      .register();

  public static final Histogram guidanceCalculationAndPersistenceTimerHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("calculation_and_persistence_duration_seconds")
      .help("Design guidance calculation and persistence is in Seconds")
      .buckets(BUCKETS)
      .register();

  /**
   * Only ever increments. The help text appends a suffix built from the same namespace, subsystem
   * and name; keep that name argument identical to the metric name.
   */
  public static final Counter persisterExceptionsCounter = Counter.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("exception_count_in_persister")
      .help("Exception count in the design guidance persister" + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, DESIGN_GUIDANCE_SUBSYSTEM, "exception_count_in_persister"))
      .register();

  public static final Counter infoMigrationExceptionsCounter = Counter.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("info_migration_exception_count")
      .help("Exception count in the design guidance info migration" + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, DESIGN_GUIDANCE_SUBSYSTEM, "info_migration_exception_count"))
      .register();

  public static final Counter problemGuidanceMigrationItemsCounter = Counter.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("info_migration_problem_items_count")
      .help("Count of individual items which had exceptions while migrating in the Design Guidance Object Info migration" + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, DESIGN_GUIDANCE_SUBSYSTEM, "info_migration_problem_items_count"))
      .register();

  /**
   * Uses the shared BUCKETS, so any update longer than 5.0 falls only into the +Inf bucket.
   */
  public static final Histogram guidanceInfoMigrationUpdateHistogram = Histogram.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("info_migration_update_time")
      .help("Design guidance info migration update time")
      .buckets(BUCKETS)
      .register();

  /**
   * Counters only go up, so the failure count read from this metric is cumulative for the life of
   * the process.
   */
  public static final Counter failedIXCounter = Counter.build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(DESIGN_GUIDANCE_SUBSYSTEM)
      .name("failure_count_in_ix")
      .help("Failure count for design guidance IX"
              + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, DESIGN_GUIDANCE_SUBSYSTEM, "failure_count_in_ix"))
      .register();

}
