/*
 * Static helpers shared by the guidance functions. They resolve an object type argument to a
 * numeric type id and convert DesignGuidance entities into DTO records or lists of them. The DTO
 * type is looked up once, when the class loads.
 */
package com.torneno.designguidance.function;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignGuidanceDtoConstants;
import com.torneno.core.util.FluentRecord;
import com.torneno.core.util.FluentValueList;
import com.torneno.designguidance.entities.DesignGuidance;

import java.util.ArrayList;
import java.util.List;

public final class GuidanceFunctionUtils {

  /**
   * Resolved once from the DTO constants, so every record built here has the same type.
   */
  private static final Type DESIGN_GUIDANCE_DTO_TYPE = Type.getType(DesignGuidanceDtoConstants.QNAME);

  private GuidanceFunctionUtils() {}

  //Expects the provided value to represent either an integer or a type reference
  static Long getTypeFromValueParameter(Value objectTypeValue) throws ScriptException {
    // Null and list values are rejected before the type check.
    if (Value.isNull(objectTypeValue)) {
      throw new ScriptException("The provided object type is not valid. Type must not be null.");
    }

    if (objectTypeValue.getType().isListType()) {
      throw new ScriptException("The provided object type is not valid. Type must not be a list.");
    }
    
    // A type reference gives its type id. Any value whose foundation type is integer gives that
    // number, so integer 5 gives 5L. Anything else, such as a string, throws.
    if(Type.TYPE.equals(objectTypeValue.getType())) {
      return ((Type)objectTypeValue.getValue()).getTypeId();
    } else if (objectTypeValue.getType().getFoundation().equals(Type.INTEGER)) {
      return objectTypeValue.longValue();
    } else {
      throw new ScriptException("The provided object type is not valid. Type must be type reference or integer. Provided: " + objectTypeValue);
    }
  }

  /**
   * Field names must match the DTO type's fields. Priority is the severity's priority value, so
   * every entity needs a severity or this throws.
   */
  public static Value convertToDtoValue(DesignGuidance designGuidance) {
    return FluentRecord.create(DESIGN_GUIDANCE_DTO_TYPE)
        .put("objectTypeId", designGuidance.getObjectTypeId())
        .put("designGuidanceKey", designGuidance.getDesignGuidanceKey())
        .put("metaData", designGuidance.getMetaDataValue())
        .put("dismissed", designGuidance.isDismissed())
        .put("objectUuid", designGuidance.getObjectUuid())
        .put("instanceCount", designGuidance.getInstanceCount())
        .put("hidden", designGuidance.isHidden())
        .put("messageParameters", designGuidance.getMessageParameters())
        .put("priority", designGuidance.getRecommendationSeverity().getPriorityValue())
        .toValue();
  }

  public static Value cdtListToValue(List<Value> cdtList) {
    FluentValueList valueList = new FluentValueList();
    cdtList.forEach(item -> {
      // A null item stays as a null entry, so list positions match the input. Other items are
      // rebuilt from their typed value.
      if(item == null) {
        valueList.add(null);
      } else {
        valueList.add(Value.fromTypedValue(item.toTypedValue()));
      }
    });
    return valueList.toValue();
  }

  /**
   * Keeps the input order and goes through the same conversions as the function paths.
   */
  public static Value convertGuidanceListToValue(List<DesignGuidance> designGuidances) {
    List<Value> valueList = new ArrayList<>();
    for (DesignGuidance designGuidance : designGuidances) {
      valueList.add(convertToDtoValue(designGuidance));
    }

    return  cdtListToValue(valueList);
  }
}
