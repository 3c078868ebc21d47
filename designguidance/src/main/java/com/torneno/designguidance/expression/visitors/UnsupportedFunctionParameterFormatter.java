/*
 * Turns a batch of unsupported-function guidance entries into one localized summary string.
 * Entries are grouped by function name, taken from the first custom message parameter, and their
 * 1-based line numbers are collected. Each function is rendered through the parameterFormat
 * resource with its comma-joined lines, and all function entries are then joined with commas.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnsupportedFunctionParameterFormatter implements DesignGuidanceParameterFormatter {

    private static final String DESIGN_GUIDANCE_BUNDLE = "text.java.com.torneno.core.design-guidance.resources";
    private static String CUSTOM_PARAMETER_FORMAT_KEY = "sysrule.designGuidance.expressions.unsupportedFunction.parameterFormat";

    @Override
    public String formatCustomParameters(List<DesignGuidanceExpression> dgExpressions, Locale locale) {
        Map<String, List<Long>> functionToLines = new HashMap<>();

        for (DesignGuidanceExpression expr: dgExpressions) {
            // Entries without custom parameters carry no function name and are left out of the
            // summary.
            if (expr.getCustomMessageParameters() == null || expr.getCustomMessageParameters().size() == 0) {
                continue;
            }

            long line = expr.getStartLine() + 1;
            String funcName = expr.getCustomMessageParameters().get(0);

            functionToLines.computeIfAbsent(funcName, f -> new ArrayList<>())
                    .add(line);
        }

        List<String> functionEntries = new ArrayList<>();
        for (Map.Entry<String, List<Long>> entry : functionToLines.entrySet()) {
            // distinct drops repeats when one function is flagged twice on the same line and keeps
            // first-seen order; e.g. lines [5, 5, 9] become "5, 9".
            List<String> linesAsString = entry.getValue().stream().distinct().map(Object::toString).toList();
            String linesStr = String.join(", ", linesAsString);
            functionEntries.add(getText(CUSTOM_PARAMETER_FORMAT_KEY, locale, entry.getKey(), linesStr));
        }

        // Functions are read from a HashMap, so their order in the result is not fixed.
        return String.join(", ", functionEntries);
    }

    @Override
    public List<String> getKeys() {
        return List.of(UnsupportedFunctionTreeVisitor.UNSUPPORTED_BASE_INTERFACE_OFFLINE_FUNCTION_KEY,
                UnsupportedFunctionTreeVisitor.UNSUPPORTED_OFFLINE_FUNCTION_KEY,
                UnsupportedFunctionTreeVisitor.UNSUPPORTED_PORTAL_FUNCTION_KEY,
                "sysrule.designGuidance.expressions.partiallySupportedPrecedentOfflineFunction",
                "sysrule.designGuidance.expressions.partiallySupportedOfflineFunction");
    }

    public static String getText(String key, Locale locale, Object... replacementValues) {
        return ResourceFromBundleAppianInternal.getInternationalizedValue(
                DESIGN_GUIDANCE_BUNDLE,
                key,
                locale,
                replacementValues);
    }
}
