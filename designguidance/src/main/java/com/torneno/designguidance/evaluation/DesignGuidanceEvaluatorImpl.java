/*
 * Turns a design object into the list of guidance results that were found for it. A DTO is first
 * converted to a bean, failing if no converter exists, and a bean may first pass through an
 * optional transformer. Both entry points then share computeDesignGuidance. That method checks
 * feature toggles for the type, runs every calculator registered for it and computes prerequisite
 * data lazily, sharing it among calculators in one evaluation. It keeps only found results and
 * flags an error if any calculator's summary reports ERROR. A separate path asks the security
 * calculator for role-based guidance.
 */
package com.torneno.designguidance.evaluation;

import com.torneno.core.configuration.FeatureToggles;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.FeatureTogglesProvider;
import com.torneno.designguidance.migration.DesignGuidanceCalculatorMigrationHandler;
import com.torneno.features.FeatureToggleClient;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypedValue;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class DesignGuidanceEvaluatorImpl implements DesignGuidanceEvaluator<Value<?>> {

    private static final Logger LOG = Logger.getLogger(DesignGuidanceEvaluator.class);
    private final DesignGuidanceCalculatorProvider designGuidanceCalculatorProvider;
    private final DtoToJavaBeanConverterProvider dtoToJavaBeanConverterProvider;
    private final JavaBeanToGuidanceTypeTransformerProvider javaBeanToGuidanceTypeTransformerProvider;
    private final PrerequisiteDataCalculatorProvider prerequisiteDataCalculatorProvider;
    private final FeatureTogglesProvider featureTogglesProvider;
    private final FeatureToggleClient featureToggleClient;

    public DesignGuidanceEvaluatorImpl(DesignGuidanceCalculatorProvider designGuidanceCalculatorProvider,
                                       DtoToJavaBeanConverterProvider dtoToJavaBeanConverterProvider,
                                       JavaBeanToGuidanceTypeTransformerProvider javaBeanToGuidanceTypeTransformerProvider,
                                       PrerequisiteDataCalculatorProvider prerequisiteDataCalculatorProvider,
                                       FeatureTogglesProvider featureTogglesProvider,
                                       FeatureToggleClient featureToggleClient) {

        this.designGuidanceCalculatorProvider = designGuidanceCalculatorProvider;
        this.dtoToJavaBeanConverterProvider = dtoToJavaBeanConverterProvider;
        this.javaBeanToGuidanceTypeTransformerProvider = javaBeanToGuidanceTypeTransformerProvider;
        this.prerequisiteDataCalculatorProvider = prerequisiteDataCalculatorProvider;
        this.featureTogglesProvider = featureTogglesProvider;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * This method computes the design guidance results for a given Dto
     *
     * @param typeId this is the type id of the dto to get design guidance for
     * @param value this is the dto to get design guidance for
     * @return a summary of the design guidance results
     */
    @Override
    public DesignGuidanceResultSummary computeDesignGuidanceForDto(Long typeId, Value<?> value) {

        // A missing converter is an error here: the raw value is never evaluated without one.
        Optional<DtoToJavaBeanConverter> dtoToJavaBeanConverterOptional = dtoToJavaBeanConverterProvider.get(typeId);
        if (!dtoToJavaBeanConverterOptional.isPresent()) {
            throw new AppianRuntimeException(ErrorCode.DTO_TO_JAVA_BEAN_CONVERTER_NOT_FOUND, typeId);
        }

        DtoToJavaBeanConverter dtoToJavaBeanConverter = dtoToJavaBeanConverterOptional.get();
        return computeDesignGuidance(typeId, dtoToJavaBeanConverter.getBeanFromDto(value));
    }

    public List<DesignGuidanceResult> computeDesignGuidanceForJavaBean(final Long typeId,  final Object javaBean) {
        // Without a transformer the bean is evaluated as given. Both branches return only the
        // result list and drop the summary's error status.
        Optional<JavaBeanToGuidanceTypeTransformer> javaBeanToGuidanceTypeTransformerOptional = javaBeanToGuidanceTypeTransformerProvider.get(typeId);
        if (!javaBeanToGuidanceTypeTransformerOptional.isPresent()) {
            return computeDesignGuidance(typeId, javaBean).getDesignGuidanceResults();
        }
        JavaBeanToGuidanceTypeTransformer javaBeanToGuidanceTypeTransformer = javaBeanToGuidanceTypeTransformerOptional.get();
        Object transformedObject = javaBeanToGuidanceTypeTransformer.getTransformedObjectFromBean(javaBean);
        return computeDesignGuidance(typeId, transformedObject).getDesignGuidanceResults();
    }

    public List<DesignGuidanceResult> computeDesignGuidanceSecurity(Object roleMap, Long objectId, Long objectTypeId) {
        ImmutableList<DesignGuidanceCalculator> designGuidanceCalculators = designGuidanceCalculatorProvider.get(DesignGuidanceCalculatorMigrationHandler.SECURITY_CALCULATOR_TYPE);
        // Only the first calculator registered under the security type is used, so at least one
        // must exist; on an empty list get(0) throws. The object type and id are wrapped as a
        // TypedValue with the type id as its type.
        return designGuidanceCalculators.get(0).getSecurityGuidance(roleMap, new TypedValue(objectTypeId, objectId));
    }

    /**
     * This method computes the design guidance results for a given object of a specific type
     *
     * @param objectToGetGuidanceFor is the object for which design guidance needs to be fetched
     * @return a summary of the design guidance results
     */
    private DesignGuidanceResultSummary computeDesignGuidance(Long typeId, Object objectToGetGuidanceFor) {
        List<DesignGuidanceResult> guidanceResults = new ArrayList<>();
        boolean hasError = false;
        // When guidance is off for the type, no calculator runs and an empty summary built without
        // an error flag is returned.
        if (!isFeatureToggleOnForType(typeId)) {
            return DesignGuidanceResultSummary.buildSummary(guidanceResults);
        }

        // Scoped to this call, so prerequisite data computed for one key is reused by later
        // calculators of this object and never across objects.
        Map<PrerequisiteDataKey, Object> prerequisiteDataMap = new HashMap<>();

        ImmutableList<DesignGuidanceCalculator> designGuidanceCalculators = designGuidanceCalculatorProvider.get(typeId);
        for (DesignGuidanceCalculator designGuidanceCalculator : designGuidanceCalculators) {
            DesignGuidanceResultSummary designGuidanceResultSummary;
            // Calculators that declare a prerequisite key get the cached or freshly computed data.
            // For example, two calculators sharing a key cause one computation, made on the first.
            if (designGuidanceCalculator instanceof DesignGuidanceCalculatorWithPrerequisiteData) {
                DesignGuidanceCalculatorWithPrerequisiteData designGuidancePrerequisiteDataCalculator = (DesignGuidanceCalculatorWithPrerequisiteData) designGuidanceCalculator;
                PrerequisiteDataKey prerequisiteDataKey = designGuidancePrerequisiteDataCalculator.getPrerequisiteDataKey();
                Object prerequisiteData = getPrerequisiteDataComputeIfNotExist(objectToGetGuidanceFor, prerequisiteDataMap, prerequisiteDataKey);
                designGuidanceResultSummary = designGuidancePrerequisiteDataCalculator.getDesignGuidance(objectToGetGuidanceFor, prerequisiteData);
            } else {
                designGuidanceResultSummary = designGuidanceCalculator.getDesignGuidance(objectToGetGuidanceFor);
            }

            // Once any calculator reports ERROR the flag stays set. Later calculators still run,
            // and their found results are still collected.
            hasError = hasError || SummaryStatus.ERROR.equals(designGuidanceResultSummary.getSummaryStatus());
            for (DesignGuidanceResult designGuidanceResult : designGuidanceResultSummary.getDesignGuidanceResults()) {
                if (designGuidanceResult.wasFound()) { //filter out non-found results
                    guidanceResults.add(designGuidanceResult);
                }
            }
        }

        return DesignGuidanceResultSummary.buildSummary(guidanceResults, hasError);
    }

    /**
     * The global guidance toggle is checked first and disables every type. Listed types then use
     * their own toggle, application uses a named client flag, and any other type id, including
     * null, counts as enabled.
     */
    private boolean isFeatureToggleOnForType(Long typeId) {
        FeatureToggles featureToggles = featureTogglesProvider.getFeatureToggles();
        if (!featureToggles.isGuidanceEnabled()) {
            return false;
        }
        if(Type.PROCESS_MODEL.getTypeId().equals(typeId)) {
            return featureToggles.isProcessModelGuidanceEnabled();
        }
        if (Type.DATATYPE.getTypeId().equals(typeId)) {
            return featureToggles.isDatatypeDesignGuidanceEnabled();
        }
        if (Type.CONTENT_FREEFORM_RULE.getTypeId().equals(typeId)) {
            return featureToggles.isExpressionRuleExpressionGuidanceEnabled();
        }
        if (Type.INTERFACE.getTypeId().equals(typeId)) {
            return featureToggles.isInterfaceExpressionGuidanceEnabled();
        }
        if (Type.OUTBOUND_INTEGRATION.getTypeId().equals(typeId)) {
            return featureToggles.isOutboundIntegrationExpressionGuidanceEnabled();
        }
        if (Type.WEB_API.getTypeId().equals(typeId)) {
            return featureToggles.isWebApiExpressionGuidanceEnabled();
        }
        if (Type.SITE.getTypeId().equals(typeId)) {
            return featureToggles.isSiteExpressionGuidanceEnabled();
        }
        if (Type.RECORD_TYPE_ID.getTypeId().equals(typeId)) {
            return featureToggles.isRecordTypeExpressionGuidanceEnabled();
        }
        if (Type.DECISION.getTypeId().equals(typeId)) {
            return featureToggles.isDecisionExpressionGuidanceEnabled();
        }
        if (Type.APPLICATION.getTypeId().equals(typeId)) {
            return featureToggleClient.isFeatureEnabled("ae.streamlined-devops.application-ia-cleanup");
        }
        return true;
    }

    /**
     * A stored null looks the same as a missing entry, so data that computes to null is recomputed
     * for each later calculator with that key.
     */
    private Object getPrerequisiteDataComputeIfNotExist(Object objectToGetGuidanceFor, Map<PrerequisiteDataKey, Object> prerequisiteDataMap, PrerequisiteDataKey prerequisiteDataKey) {
        Object prerequisiteData = prerequisiteDataMap.get(prerequisiteDataKey);
        if (prerequisiteData == null) {
            PrerequisiteDataCalculator prerequisiteDataCalculator = prerequisiteDataCalculatorProvider.get(prerequisiteDataKey);
            if (prerequisiteDataCalculator == null) {
                // A missing prerequisite calculator is only logged. The guidance calculator then
                // receives null data, and nothing is cached, so the next calculator with that key
                // logs again.
                LOG.error("Prerequisite Data Calculator should not be null for: " + prerequisiteDataKey.name());
                return null;
            } else {
                prerequisiteData = prerequisiteDataCalculator.getPrerequisiteData(objectToGetGuidanceFor);
                prerequisiteDataMap.put(prerequisiteDataKey, prerequisiteData);
            }
        }
        return prerequisiteData;
    }
}
