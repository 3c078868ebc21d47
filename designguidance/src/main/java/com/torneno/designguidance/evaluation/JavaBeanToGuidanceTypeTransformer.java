package com.torneno.designguidance.evaluation;

/**
 * Each transformer is registered under the single id returned by getType().
 */
public interface JavaBeanToGuidanceTypeTransformer<T, U> {

  /** Transforms a given bean to a new type
   *
   * @param bean the bean to transform */
  U getTransformedObjectFromBean(T bean);

  /** Returns the guidance type id associated with this transformer
   */
  Long getType();

}
