// The example host's DTO-to-bean converter for expression rules (stands in for a platform module's).
package com.torneno.designguidance.example;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.evaluation.DtoToJavaBeanConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

/**
 * Reads a record of the catalog's type ExpressionRule (id, uuid, name, modifierId, definition, and roles: a
 * dictionary of role to user names) into an {@link ExpressionRule}.
 */
public class ExpressionRuleDtoConverter implements DtoToJavaBeanConverter<ExpressionRule> {

  public static final QName DTO_QNAME = new QName(Type.NAMESPACE, "ExpressionRule");

  @Override
  public ExpressionRule getBeanFromDto(Value dto) {
    Record record = (Record) Type.getType(DTO_QNAME).cast(dto, null).getValue();
    Map<String, List<String>> roleMap = new LinkedHashMap<>();
    Dictionary roles = (Dictionary) record.get("roles");
    if (roles != null) {
      for (String role : roles.keys()) {
        String[] users = (String[]) Type.LIST_OF_STRING.cast(roles.getValue(role), null).getValue();
        roleMap.put(role, users == null ? List.of() : Arrays.asList(users));
      }
    }
    return new ExpressionRule(Type.CONTENT_FREEFORM_RULE.getTypeId(), toLong(record.get("id")), (String) record.get("uuid"),
        (String) record.get("name"), toLong(record.get("modifierId")), (String) record.get("definition"), roleMap);
  }

  @Override
  public Collection<Long> getTypeIds() {
    return Collections.singletonList(Type.CONTENT_FREEFORM_RULE.getTypeId());
  }

  private static Long toLong(Object number) {
    return number == null ? null : ((Number) number).longValue();
  }
}
