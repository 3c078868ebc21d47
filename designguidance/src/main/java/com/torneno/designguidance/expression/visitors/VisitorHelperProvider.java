package com.torneno.designguidance.expression.visitors;

/**
 * Supplies the visitor helper that a new top-most tree context asks its lookups of.
 */
public interface VisitorHelperProvider {
  VisitorHelper getVisitorHelper();
}
