package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.Id;

import java.util.Locale;

/**
 * Checks whether a function has documentation.
 */
public interface FunctionDocumentationHelper {

  /**
   * Returns true if the function of this id is documented.
   *
   * @param id of the function
   * @return true if function is documented, false otherwise.
   */
  boolean isDocumented(Id id, Locale locale);
}
