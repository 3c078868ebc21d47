/*
 * Maps each transformer to the single guidance type id returned by its getType. get returns an
 * empty Optional when no transformer is registered for an id.
 */
package com.torneno.designguidance.evaluation;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JavaBeanToGuidanceTypeTransformerProvider {

  private final ImmutableMap<Long, JavaBeanToGuidanceTypeTransformer> javaBeanToGuidanceTypeTransformerMap;

  JavaBeanToGuidanceTypeTransformerProvider(ImmutableMap<Long, JavaBeanToGuidanceTypeTransformer> javaBeanToGuidanceTypeTransformerMap) {
    this.javaBeanToGuidanceTypeTransformerMap = javaBeanToGuidanceTypeTransformerMap;
  }

  public Optional<JavaBeanToGuidanceTypeTransformer> get(Long typeId) {
    return Optional.ofNullable(javaBeanToGuidanceTypeTransformerMap.get(typeId));
  }

  static JavaBeanToGuidanceTypeTransformerProvider getJavaBeanToGuidanceTypeTransformers(
      List<JavaBeanToGuidanceTypeTransformer> javaBeanToGuidanceTypeTransformers) {
    // Collectors.toMap throws IllegalStateException if two transformers report the same id, and
    // ImmutableMap.copyOf rejects a null id.
    return new JavaBeanToGuidanceTypeTransformerProvider(
        ImmutableMap.copyOf(javaBeanToGuidanceTypeTransformers.stream()
                .collect(Collectors.toMap(JavaBeanToGuidanceTypeTransformer::getType, Function.identity()))));
  }
}
