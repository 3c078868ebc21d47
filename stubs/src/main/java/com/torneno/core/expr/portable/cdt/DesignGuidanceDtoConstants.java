// Stands in for the host platform's DesignGuidanceDto data type name (the real one can't be had).
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

/** Name of the DesignGuidanceDto record type; {@code Type} registers it with its fields. */
public final class DesignGuidanceDtoConstants {

  public static final QName QNAME = new QName(Type.NAMESPACE, "DesignGuidanceDto");

  private DesignGuidanceDtoConstants() {
  }
}
