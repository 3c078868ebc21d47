// Stand-in for the host platform's expression language: the name domains (the part before "!").
package com.torneno.core.expr;

public enum Domain {
  DEFAULT(""), LOCAL("local"), RI("ri"), RULE("rule"), CONS("cons"), FV("fv"), A("a"), FN("fn"), SYS("sys"),
  TYPE("type"), RECORD_TYPE("recordType");

  private final String prefix;

  Domain(String prefix) {
    this.prefix = prefix;
  }

  /** The domain written as text before "!", ignoring case; "" is DEFAULT. Throws for an unknown domain. */
  public static Domain getDomain(String text) {
    for (Domain d : values()) {
      if (d.prefix.equalsIgnoreCase(text)) {
        return d;
      }
    }
    throw new IllegalArgumentException("Unknown domain: " + text);
  }

  public boolean isConstant() {
    return this == CONS;
  }

  public boolean isCustom() {
    return this == RULE;
  }

  public boolean isEval() {
    return this == FV;
  }

  public boolean isReference() {
    return this == RECORD_TYPE;
  }

  @Override
  public String toString() {
    return prefix;
  }
}
