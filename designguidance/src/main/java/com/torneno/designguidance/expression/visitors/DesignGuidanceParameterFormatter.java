/*
 * Formats the custom parameters of guidance expressions into one localized string, for the
 * guidance keys returned by getKeys.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.List;
import java.util.Locale;

public interface DesignGuidanceParameterFormatter {
  List<String> getKeys();

  String formatCustomParameters(List<DesignGuidanceExpression> expressions, Locale locale);
}
