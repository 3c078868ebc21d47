package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.Value;

import java.util.Collection;

public interface DtoToJavaBeanConverter<U> {

  /** Converts the given DTO to a JavaBean.
   *
   * @param dto - value to be deserialized */
  U getBeanFromDto(Value dto);

  /**
   * Every id returned here maps to this converter in the provider, so one converter can serve
   * several type ids.
   */
  Collection<Long> getTypeIds();

}
