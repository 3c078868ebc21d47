/*
 * Indexes converters by every type id each one reports, so a converter covering three ids appears
 * under all three keys. get returns an empty Optional for an unregistered id, and instances come
 * only from the package-private factory.
 */
package com.torneno.designguidance.evaluation;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class DtoToJavaBeanConverterProvider {

  private final ImmutableMap<Long, DtoToJavaBeanConverter> dtoToJavaBeanConverterMap;

  DtoToJavaBeanConverterProvider(ImmutableMap<Long, DtoToJavaBeanConverter> dtoToJavaBeanConverterMap) {
    this.dtoToJavaBeanConverterMap = dtoToJavaBeanConverterMap;
  }

  public Optional<DtoToJavaBeanConverter> get(Long typeId) {
    return Optional.ofNullable(dtoToJavaBeanConverterMap.get(typeId));
  }

  static DtoToJavaBeanConverterProvider getDtoToJavaBeanConverters(List<DtoToJavaBeanConverter> dtoToJavaBeanConverters) {

    ImmutableMap.Builder<Long, DtoToJavaBeanConverter> builder = ImmutableMap.builder();

    for (DtoToJavaBeanConverter converter : dtoToJavaBeanConverters) {
      Collection<Long> typeIds = converter.getTypeIds();
      for (Long typeId : typeIds) {
        // Guava's map builder rejects a repeated key when built, so two converters claiming the
        // same id make the factory throw.
        builder.put(typeId, converter);
      }
    }

    return new DtoToJavaBeanConverterProvider(builder.build());
  }
}
