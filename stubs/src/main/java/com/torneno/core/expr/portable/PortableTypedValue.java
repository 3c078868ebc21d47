// Stands in for the host platform's portable typed value (the real one can't be had).
package com.torneno.core.expr.portable;

/** A Java value with the id of its type. */
public interface PortableTypedValue {

  Long getInstanceType();

  Object getValue();
}
