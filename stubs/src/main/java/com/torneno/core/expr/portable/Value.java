// Stands in for the host platform's typed value (the real one can't be had).
package com.torneno.core.expr.portable;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.services.spring.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.xml.namespace.QName;

/**
 * A value of a {@link Type}; made with {@code Type.X.valueOf(javaValue)} or {@code Type.X.nullValue()}.
 * Equal when type and content are equal. {@link #toString()} is display text (text as it is, lists as
 * {a, b}, records and maps as [name: value, ...], null as "" (as null inside them)); {@link #toExpression()} is expression text that
 * the host's expression language reads back to an equal value: "a ""b""", 1, 1.5, fn!true(), fn!false(), fn!null(), {1, 2},
 * a!map(name: value, ...) for maps, {name: value, ...} for dictionaries, type!Name(field: value, ...) for
 * records of types in Type.NAMESPACE (other records come back as maps), type!Name for types.
 */
public final class Value<T> {

  private final Type type;
  private final T value;

  Value(Type type, T value) {
    this.type = type;
    this.value = value;
  }

  public static boolean isNull(Value value) {
    return value == null || value.isNull();
  }

  public static boolean isEmptyList(Value value) {
    Object runtime = value == null ? null : value.getRuntimeValue().value;
    return runtime != null && runtime.getClass().isArray() && Array.getLength(runtime) == 0;
  }

  public static Value fromTypedValue(PortableTypedValue typedValue) {
    return Type.getType(typedValue.getInstanceType()).valueOf(typedValue.getValue());
  }

  public boolean isNull() {
    return getRuntimeValue().value == null;
  }

  public Type getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public Long getLongType() {
    return type.getTypeId();
  }

  /** The value inside a variant (recursively); other values are their own runtime value. */
  public Value getRuntimeValue() {
    return value instanceof Variant ? ((Variant) value).toValue().getRuntimeValue() : this;
  }

  public long longValue() {
    Object v = getRuntimeValue().value;
    if (v == null) {
      return 0L;
    }
    if (v instanceof Boolean) {
      return (Boolean) v ? 1L : 0L;
    }
    return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
  }

  public boolean booleanValue() {
    Object v = getRuntimeValue().value;
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    return v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null && Boolean.parseBoolean(v.toString().trim());
  }

  public TypedValue toTypedValue() {
    return new TypedValue(type.getTypeId(), value);
  }

  /** A stable hash of type and content, as hex text. */
  public String get64BitHash() {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest((type.getTypeId() + ":" + toExpression()).getBytes(StandardCharsets.UTF_8));
      long hash = 0;
      for (int i = 0; i < 8; i++) {
        hash = (hash << 8) | (digest[i] & 0xff);
      }
      return Long.toHexString(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public String toString(ServiceContext session) {
    return toString();
  }

  @Override
  public String toString() {
    return text(value, false, false);
  }

  /** Expression text that the host's expression language reads back to an equal value (see the class comment). */
  public String toExpression() {
    return text(value, true, false);
  }

  private static String text(Object v, boolean expression, boolean nested) {
    if (v instanceof Value) {
      return text(((Value) v).value, expression, nested);
    }
    if (v instanceof Variant) {
      return text(((Variant) v).toValue(), expression, nested);
    }
    if (v == null) {
      return expression ? "fn!null()" : nested ? "null" : "";
    }
    if (v instanceof String) {
      return expression ? "\"" + ((String) v).replace("\"", "\"\"") + "\"" : (String) v;
    }
    if (v instanceof Boolean && expression) {
      return "fn!" + v + "()";
    }
    if (v instanceof Double) {
      String text = BigDecimal.valueOf((Double) v).toPlainString();
      return expression && !text.contains(".") ? text + ".0" : text;
    }
    if (v instanceof Type) {
      QName name = ((Type) v).getQName();
      return expression && Type.NAMESPACE.equals(name.getNamespaceURI()) ? "type!" + name.getLocalPart() : ((Type) v).getTypeName();
    }
    if (v.getClass().isArray()) {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < Array.getLength(v); i++) {
        items.add(text(Array.get(v, i), expression, true));
      }
      return "{" + String.join(", ", items) + "}";
    }
    if (v instanceof Record || v instanceof Map) {
      Map<?, ?> map = v instanceof Record ? ((Record) v).toMap() : (Map<?, ?>) v;
      List<String> items = new ArrayList<>();
      map.forEach((key, item) -> items.add(key + ": " + text(item, expression, true)));
      String open = "[";
      if (expression) {
        QName name = v instanceof Record ? ((Record) v).getType().getQName() : null;
        open = name != null && Type.NAMESPACE.equals(name.getNamespaceURI()) ? "type!" + name.getLocalPart() + "("
            : v instanceof ImmutableDictionary || v instanceof Record || map.isEmpty() ? "a!map(" : "{";
      }
      return open + String.join(", ", items) + (!expression ? "]" : open.equals("{") ? "}" : ")");
    }
    return v.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Value)) {
      return false;
    }
    Value other = (Value) o;
    return type.equals(other.type) && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.deepHashCode(new Object[] {value});
  }
}
