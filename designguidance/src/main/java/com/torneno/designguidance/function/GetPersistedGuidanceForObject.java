/*
 * Returns the stored design guidance recommendations for one object as a list of DTO records, if
 * the caller can view that object. eval checks that there are exactly two arguments, in the order
 * type, uuid. A null uuid, a uuid that is not a string, or an object the caller cannot view each
 * give an empty list, while a list-typed uuid throws. Only on the string path is the type argument
 * resolved and the service asked for the guidance.
 */
package com.torneno.designguidance.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.designguidance.util.AppianObjectServiceCanViewHelper;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class GetPersistedGuidanceForObject extends Function {

  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "getPersistedGuidanceForObject");

  private static final String[] KEYWORDS = {"type", "uuid"};
  private static final int TYPE_IDX = 0;
  private static final int UUID_IDX = 1;

  private final transient DesignGuidanceService designGuidanceService;
  private final transient AppianObjectServiceCanViewHelper canViewHelper;

  public GetPersistedGuidanceForObject(DesignGuidanceService designGuidanceService,
                                       AppianObjectServiceCanViewHelper canViewHelper) {
    this.designGuidanceService = designGuidanceService;
    this.canViewHelper = canViewHelper;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    check(values, KEYWORDS.length, KEYWORDS.length);

    Value uuidValue = values[UUID_IDX];
    // This returns before the type argument is looked at, so a null uuid with an invalid type
    // gives an empty list and no error.
    if (Value.isNull(uuidValue)) {
      return new FluentValueList().toValue();
    }

    if (uuidValue.getType().isListType()) {
      throw new ScriptException("The provided UUID is not valid. UUID must be not be a list.");
    }

    if (Type.STRING.equals(uuidValue.getType())) {
      String uuid = uuidValue.toString(context.getSession());

      Long objectType = GuidanceFunctionUtils.getTypeFromValueParameter(values[TYPE_IDX]);
      // The view check comes before the service call, so no stored guidance is loaded for objects
      // the caller cannot see.
      boolean canView = canViewHelper.canViewObject(uuid, objectType);
      if (!canView) {
        return new FluentValueList().toValue();
      }

      ImmutableList<DesignGuidance> guidanceList = designGuidanceService.getDesignGuidanceRecommendations(objectType, uuid);
      List<Value> result = new ArrayList<>();

      for (DesignGuidance guidance : guidanceList) {
        result.add(GuidanceFunctionUtils.convertToDtoValue(guidance));
      }

      // Converting through cdtListToValue keeps the service's order in the result list.
      return GuidanceFunctionUtils.cdtListToValue(result);
    } else {
      // Any other non-list, non-string uuid type quietly gives an empty list.
      return new FluentValueList().toValue();
    }
  }
}
