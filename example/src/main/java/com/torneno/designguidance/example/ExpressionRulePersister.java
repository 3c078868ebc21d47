// The example host's design guidance persister for expression rules (stands in for a platform module's).
package com.torneno.designguidance.example;

import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.evaluation.DesignGuidanceEvaluator;
import com.torneno.designguidance.persistence.AbstractDesignGuidancePersister;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;

/**
 * Keeps the stored guidance of replicated expression rules current; other values are skipped.
 */
public class ExpressionRulePersister extends AbstractDesignGuidancePersister<ExpressionRule> {

  public ExpressionRulePersister(DesignGuidanceService designGuidanceService, DesignGuidancePersistenceHelper designGuidancePersistenceHelper,
                                 DesignGuidanceEvaluator designGuidanceEvaluator, DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService) {
    // All four collaborators go straight to the base class, which drives the persisting; this
    // class only supplies the per-value accessors below.
    super(designGuidanceService, designGuidancePersistenceHelper, designGuidanceEvaluator, designGuidanceObjectInfoHelperService);
  }

  @Override
  public Long getTypeId(ExpressionRule value) {
    return value.typeId();
  }

  @Override
  public String getUuid(ExpressionRule value) {
    return value.uuid();
  }

  @Override
  public boolean shouldProcess(ExpressionRule value) {
    // True only when the value's typeId equals the expression rule type id. Long.equals compares
    // by value, and a null typeId gives false.
    return Type.CONTENT_FREEFORM_RULE.getTypeId().equals(value.typeId());
  }

  @Override
  public Long getId(ExpressionRule value) {
    return value.id();
  }

  @Override
  public Object getRoleMap(ExpressionRule value) {
    // Returned untyped. The security calculator later reads it as a Map of role name to a list of
    // user names.
    return value.roleMap();
  }
}
