/*
 * Wires the guidance evaluation pipeline in Spring. Each provider bean is built from the list of
 * all context beans of one strategy type: guidance calculators, prerequisite-data calculators,
 * DTO-to-bean converters and bean-to-guidance-type transformers. The evaluator bean then receives
 * those four providers plus the two feature-toggle sources it consults. A new calculator,
 * converter or transformer is picked up just by declaring it as a bean, with no change to this
 * class.
 */
package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.environment.FeatureTogglesProvider;
import com.torneno.features.FeatureToggleClient;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceEvaluationSpringConfig {

    /**
     * Spring passes every DesignGuidanceCalculator bean. The provider groups them by the type id
     * each reports.
     */
    @Bean
    public DesignGuidanceCalculatorProvider designGuidanceCalculatorProvider(List<DesignGuidanceCalculator> designGuidanceCalculators) {
        return DesignGuidanceCalculatorProvider.getDesignGuidanceCalculators(designGuidanceCalculators);
    }

    @Bean
    public PrerequisiteDataCalculatorProvider designGuidancePrerequisiteDataProvider(List<PrerequisiteDataCalculator> prerequisiteDataCalculators) {
        return PrerequisiteDataCalculatorProvider.getAllPrerequisiteDataCalculators(prerequisiteDataCalculators);
    }

    @Bean
    public DtoToJavaBeanConverterProvider dtoToJavaBeanConverterProvider(List<DtoToJavaBeanConverter> dtoToJavaBeanConverters) {
        return DtoToJavaBeanConverterProvider.getDtoToJavaBeanConverters(dtoToJavaBeanConverters);
    }

    @Bean
    public JavaBeanToGuidanceTypeTransformerProvider javaBeanToGuidanceTypeTransformerProvider(List<JavaBeanToGuidanceTypeTransformer> javaBeanToGuidanceTypeTransformers) {
        return JavaBeanToGuidanceTypeTransformerProvider.getJavaBeanToGuidanceTypeTransformers(javaBeanToGuidanceTypeTransformers);
    }

    /**
     * Spring resolves each provider by calling the bean methods above, so the evaluator shares the
     * same provider instances as any other consumer.
     */
    @Bean
    public DesignGuidanceEvaluator designGuidanceEvaluator(DesignGuidanceCalculatorProvider designGuidanceCalculatorProvider,
                                                           DtoToJavaBeanConverterProvider dtoToJavaBeanConverterProvider,
                                                           JavaBeanToGuidanceTypeTransformerProvider javaBeanToGuidanceTypeTransformerProvider,
                                                           PrerequisiteDataCalculatorProvider prerequisiteDataCalculatorProvider,
                                                           FeatureTogglesProvider featureTogglesProvider,
                                                           FeatureToggleClient featureToggleClient) {
        return new DesignGuidanceEvaluatorImpl(designGuidanceCalculatorProvider, dtoToJavaBeanConverterProvider, javaBeanToGuidanceTypeTransformerProvider, prerequisiteDataCalculatorProvider, featureTogglesProvider, featureToggleClient);
    }
}
