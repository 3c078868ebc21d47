// Stand-in for the host platform's expression language: the rules known to the host.
package com.torneno.core.expr.rule;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuleRepository {
  private final Map<Id, Rule> rules = new LinkedHashMap<>();

  public void register(Rule rule) {
    rules.put(rule.getId(), rule);
  }

  /** The rule of this id; a bare id finds a custom rule of that name. Null when none. */
  public Rule getRuleById(Id id) {
    if (id == null) {
      return null;
    }
    return rules.get(id.isDomain(Domain.DEFAULT) ? new Id(Domain.RULE, id.getOriginalKey()) : id);
  }
}
