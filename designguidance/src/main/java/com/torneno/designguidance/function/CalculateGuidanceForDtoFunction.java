/*
 * Runs the design guidance evaluator over a DTO and returns a map with two entries: "guidances"
 * and "status". eval checks that there are exactly three arguments, in the order type, dto, uuid,
 * and rejects a null or empty DTO. It resolves the object type with GuidanceFunctionUtils and
 * hands the DTO to the evaluator. Each evaluator result is built into a DesignGuidance entity
 * through the builder factory, tagged with the object's uuid and type and marked as a
 * recommendation. It is then converted to a DTO record keyed by its guidance key. A Prometheus
 * histogram times the evaluation and result assembly.
 */
package com.torneno.designguidance.function;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.evaluation.SummaryStatus;
import com.torneno.designguidance.metrics.DesignGuidancePrometheusMetricsCollector;
import com.google.common.collect.Maps;

import io.prometheus.client.Histogram;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalculateGuidanceForDtoFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "calculateGuidanceForDto");

  /**
   * The index constants below must follow this keyword order.
   */
  private static final String[] KEYWORDS = {"type", "dto", "uuid"};
  private static final int TYPE_IDX = 0;
  private static final int DTO_IDX = 1;
  private static final int UUID_IDX = 2;
  public static final String RESULT_SUMMARY_GUIDANCES_KEY = "guidances";
  public static final String RESULT_SUMMARY_STATUS_KEY = "status";

  private final transient DesignGuidanceEvaluator evaluator;
  private final transient DesignGuidanceBuilderFactory designGuidanceBuilderFactory;

  public CalculateGuidanceForDtoFunction(DesignGuidanceBuilderFactory designGuidanceBuilderFactory, DesignGuidanceEvaluator evaluator) {
    this.designGuidanceBuilderFactory = designGuidanceBuilderFactory;
    this.evaluator = evaluator;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    // Needs exactly three arguments.
    check(values, KEYWORDS.length, KEYWORDS.length);

    Histogram.Timer histogramTimer = DesignGuidancePrometheusMetricsCollector.designGuidanceSailFunctionTimeHistogram.startTimer();
    
    Value dtoValue = values[DTO_IDX];
    if(dtoValue == null || Value.isNull(dtoValue) || Value.isEmptyList(dtoValue)) {
      throw new ScriptException("The provided DTO was null or empty");
    }
    // The uuid is not checked for null; String.valueOf turns the Value into its string form.
    String uuid = String.valueOf(values[UUID_IDX]);
    // Accepts a type reference or an integer type id. Null, list or other values throw a
    // ScriptException.
    Long objectType = GuidanceFunctionUtils.getTypeFromValueParameter(values[TYPE_IDX]);

    DesignGuidanceResultSummary designGuidanceResultSummary = evaluator.computeDesignGuidanceForDto(
        objectType,
        dtoValue
    );

    List<DesignGuidance> designGuidanceList = new ArrayList<>();
    // Creates one entity per evaluator result and copies the result's key, details, count, hidden
    // flag, message parameters and severity. Every entity is marked as a RECOMMENDATION.
    for(DesignGuidanceResult newResult : designGuidanceResultSummary.getDesignGuidanceResults()) {
      DesignGuidance newDesignGuidance = designGuidanceBuilderFactory.createDesignGuidanceBuilder()
          .objectUuid(uuid)
          .designGuidanceKey(newResult.getKey())
          .objectTypeId(objectType)
          .metadataFromValue(newResult.getDetails())
          .instanceCount(newResult.getInstanceCount())
          .hidden(newResult.getHidden())
          .guidanceType(DesignGuidance.GuidanceType.RECOMMENDATION)
          .messageParameters(newResult.getMessageParameters())
          .recommendationSeverity(newResult.getRecommendationSeverity())
          .build();
      designGuidanceList.add(newDesignGuidance);
    }

    FluentImmutableDictionary guidanceDictionary = FluentImmutableDictionary.create();

    for (DesignGuidance guidance : designGuidanceList) {
      // Entries are keyed by guidance key, so the "guidances" map is looked up by key and not by
      // position.
      guidanceDictionary.put(guidance.getDesignGuidanceKey(), GuidanceFunctionUtils.convertToDtoValue(guidance));
    }
    try {
      return buildResult(guidanceDictionary, designGuidanceResultSummary.getSummaryStatus());
    } finally {
      histogramTimer.observeDuration();
    }
  }

  /**
   * Status is stored as the enum constant's name string, next to the guidance map, in a two-entry
   * map value.
   */
  private Value buildResult(FluentImmutableDictionary guidanceDictionary, SummaryStatus summaryStatus) {
    Map<String, Value> resultSummary = Maps.newHashMap();
    resultSummary.put(RESULT_SUMMARY_GUIDANCES_KEY, Type.MAP.valueOf(guidanceDictionary.toImmutableDictionary()));
    resultSummary.put(RESULT_SUMMARY_STATUS_KEY, Type.STRING.valueOf(summaryStatus.name()));
    return Type.MAP.valueOf(ImmutableDictionary.of(resultSummary));
  }
}
