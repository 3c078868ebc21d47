// The example host's security calculator (stands in for the platform's).
package com.torneno.designguidance.example;

import com.torneno.core.expr.portable.PortableTypedValue;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.evaluation.DesignGuidanceCalculator;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultBuilder;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.migration.DesignGuidanceCalculatorMigrationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Warns when no user holds the administrator role of an object's role map.
 */
public class ExpressionRuleSecurityCalculator implements DesignGuidanceCalculator<Object> {

  /**
   * Also returned by getKeys, so this one key is everything this calculator can report.
   */
  public static final String NO_ADMINISTRATORS_KEY = "sysrule.designGuidance.securityWarning.noAdministrators";
  public static final String ADMINISTRATOR_ROLE = "administrator";

  @Override
  public DesignGuidanceResultSummary getDesignGuidance(Object objectToGetGuidanceFor) {
    // Always an empty summary: this calculator reports only through getSecurityGuidance.
    return DesignGuidanceResultSummary.buildSummary(new ArrayList<>());
  }

  @Override
  public List<DesignGuidanceResult> getSecurityGuidance(Object roleMap, PortableTypedValue typedValue) {
    List<DesignGuidanceResult> results = new ArrayList<>();
    // A null roleMap gives null here, as does a map without an "administrator" entry. A value that
    // is not a Map, or an entry that is not a List, fails with a ClassCastException.
    List<?> administrators = roleMap == null ? null : (List<?>) ((Map<?, ?>) roleMap).get(ADMINISTRATOR_ROLE);
    // One warning, with a count of 1 and the SECURITY guidance type, whenever no administrator is
    // listed. For example, {"administrator": []} warns, while {"administrator": ["admin"]} returns
    // an empty list.
    if (administrators == null || administrators.isEmpty()) {
      results.add(DesignGuidanceResultBuilder.builder()
          .setHasGuidance(true)
          .setKey(NO_ADMINISTRATORS_KEY)
          .setInstanceCount(1)
          .setGuidanceType(DesignGuidance.GuidanceType.SECURITY)
          .build());
    }
    return results;
  }

  @Override
  public List<String> getKeys() {
    return Collections.singletonList(NO_ADMINISTRATORS_KEY);
  }

  @Override
  public Long getVersion() {
    return 1L;
  }

  @Override
  public Long getType() {
    // The migration handler's security calculator type, not an object type id like the one the
    // guidance calculator returns.
    return DesignGuidanceCalculatorMigrationHandler.SECURITY_CALCULATOR_TYPE;
  }
}
