// Stands in for the host platform's type system (the real one can't be had); type ids are this stand-in's own.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.cdt.DesignGuidanceDtoConstants;
import com.torneno.core.expr.portable.cdt.DesignGuidanceExpressionConstants;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.namespace.QName;

/**
 * A type of the host's values. Java forms: INTEGER Integer, DOUBLE Double, STRING String, BOOLEAN Boolean,
 * TYPE Type, MAP ImmutableDictionary, DICTIONARY Dictionary, VARIANT Variant, NULL null, a record type Record,
 * a design object type Long (the object id), a list type an array of its element's form (String[], Variant[],
 * Record[], ...).
 *
 * Record types (CDTs): {@code Type.registerRecordType(new QName(Type.NAMESPACE, "Name"), fields)} with fields a
 * LinkedHashMap of field name to field Type, in order; registering a name again returns the type already there.
 * {@code Type.getType(qname)} finds it, {@code getFieldNames()} / {@code getFieldType(name)} read its fields,
 * {@code listOf()} gives its list type. Values are made with {@link #valueOf(Object)}, which coerces the Java value
 * (a Long into an Integer field type, a List into an array, any value into a Variant, ...).
 */
public final class Type {

  public static final String NAMESPACE = "urn:com:torneno:types";

  private static final Map<Long, Type> BY_ID = new ConcurrentHashMap<>();
  private static final Map<QName, Type> BY_QNAME = new ConcurrentHashMap<>();
  private static long nextRecordId = 1000;

  public static final Type NULL = new Type(0L, "Null", null, null, null);
  public static final Type INTEGER = new Type(1L, "Integer", Integer.class, null, null);
  public static final Type DOUBLE = new Type(2L, "Decimal", Double.class, null, null);
  public static final Type STRING = new Type(3L, "Text", String.class, null, null);
  public static final Type BOOLEAN = new Type(4L, "Boolean", Boolean.class, null, null);
  public static final Type TYPE = new Type(5L, "Type", Type.class, null, null);
  public static final Type MAP = new Type(6L, "Map", ImmutableDictionary.class, null, null);
  public static final Type DICTIONARY = new Type(7L, "Dictionary", Dictionary.class, null, null);
  public static final Type VARIANT = new Type(8L, "Any Type", Variant.class, null, null);

  public static final Type LIST_OF_INTEGER = INTEGER.listOf();
  private static final Type LIST_OF_DOUBLE = DOUBLE.listOf();
  public static final Type LIST_OF_STRING = STRING.listOf();
  public static final Type LIST_OF_STRING_KEY = LIST_OF_STRING;
  private static final Type LIST_OF_BOOLEAN = BOOLEAN.listOf();
  public static final Type LIST_OF_VARIANT = VARIANT.listOf();

  // Design object types; their values are object ids. The private ones are only looked up by id.
  public static final Type DATATYPE = new Type(20L, "Datatype", Long.class, null, null);
  public static final Type PROCESS_MODEL = new Type(21L, "Process Model", Long.class, null, null);
  public static final Type CONTENT_FREEFORM_RULE = new Type(22L, "Content Rule (Freeform)", Long.class, null, null);
  public static final Type INTERFACE = new Type(23L, "Interface", Long.class, null, null);
  public static final Type OUTBOUND_INTEGRATION = new Type(24L, "Outbound Integration", Long.class, null, null);
  public static final Type WEB_API = new Type(25L, "Web Api Endpoint Design Object", Long.class, null, null);
  public static final Type SITE = new Type(26L, "Site", Long.class, null, null);
  public static final Type RECORD_TYPE_ID = new Type(27L, "Record Type", Long.class, null, null);
  public static final Type DECISION = new Type(28L, "Decision", Long.class, null, null);
  public static final Type APPLICATION = new Type(29L, "Application", Long.class, null, null);
  private static final Type CONTENT_CONSTANT = new Type(30L, "Content Constant", Long.class, null, null);
  private static final Type FOLDER_PROCESS_MODEL = new Type(31L, "Folder (Process Model)", Long.class, null, null);

  static {
    LinkedHashMap<String, Type> dto = new LinkedHashMap<>();
    dto.put("objectTypeId", INTEGER);
    dto.put("designGuidanceKey", STRING);
    dto.put("metaData", VARIANT);
    dto.put("dismissed", BOOLEAN);
    dto.put("objectUuid", STRING);
    dto.put("instanceCount", INTEGER);
    dto.put("hidden", BOOLEAN);
    dto.put("messageParameters", LIST_OF_STRING);
    dto.put("priority", INTEGER);
    registerRecordType(DesignGuidanceDtoConstants.QNAME, dto);
    LinkedHashMap<String, Type> expr = new LinkedHashMap<>();
    expr.put("designGuidanceKey", STRING);
    expr.put("startLine", INTEGER);
    expr.put("startChar", INTEGER);
    expr.put("endLine", INTEGER);
    expr.put("endChar", INTEGER);
    expr.put("guidanceSeverity", STRING);
    expr.put("customMessageParameters", LIST_OF_STRING);
    expr.put("guidanceTooltip", STRING);
    expr.put("expressionInfoHash", STRING);
    registerRecordType(DesignGuidanceExpressionConstants.QNAME, expr);
  }

  private final Long id;
  private final String name;
  private final QName qname;
  private final Class<?> javaClass;
  private final Type elementType;
  private final LinkedHashMap<String, Type> fields;
  private Type listType;

  private Type(Long id, String name, Class<?> javaClass, Type elementType, LinkedHashMap<String, Type> fields) {
    this(id, name, new QName(NAMESPACE, name.replaceAll("[^A-Za-z0-9]", "")), javaClass, elementType, fields);
  }

  private Type(Long id, String name, QName qname, Class<?> javaClass, Type elementType, LinkedHashMap<String, Type> fields) {
    this.id = id;
    this.name = name;
    this.qname = qname;
    this.javaClass = javaClass;
    this.elementType = elementType;
    this.fields = fields;
    BY_ID.put(id, this);
    BY_QNAME.put(qname, this);
  }

  /** Registers a record type with its ordered, typed fields; a name registered before keeps its first type. */
  public static synchronized Type registerRecordType(QName qname, LinkedHashMap<String, Type> fields) {
    Type existing = BY_QNAME.get(qname);
    if (existing != null) {
      return existing;
    }
    Type type = new Type(nextRecordId, qname.getLocalPart(), qname, Record.class, null, new LinkedHashMap<>(fields));
    nextRecordId += 2;
    type.listOf();
    return type;
  }

  public static Type getType(Long id) {
    Type type = id == null ? null : BY_ID.get(id);
    if (type == null) {
      throw new IllegalArgumentException("No type with id " + id);
    }
    return type;
  }

  public static Type getType(QName qname) {
    Type type = BY_QNAME.get(qname);
    if (type == null) {
      throw new IllegalArgumentException("No type named " + qname);
    }
    return type;
  }

  public Long getTypeId() {
    return id;
  }

  public String getTypeName() {
    return name;
  }

  public QName getQName() {
    return qname;
  }

  public boolean isListType() {
    return elementType != null;
  }

  public boolean isRecordType() {
    return fields != null;
  }

  /** The element type of a list type, else null. */
  public Type getElementType() {
    return elementType;
  }

  /** The base type this type derives from; the stand-in has no derived types, so each type is its own. */
  public Type getFoundation() {
    return this;
  }

  /** Field names of a record type in order (empty for other types). */
  public List<String> getFieldNames() {
    return fields == null ? Collections.emptyList() : new ArrayList<>(fields.keySet());
  }

  public Type getFieldType(String field) {
    Type type = fields == null ? null : fields.get(field);
    if (type == null) {
      throw new IllegalArgumentException("Type " + name + " has no field " + field);
    }
    return type;
  }

  public synchronized Type listOf() {
    if (isListType()) {
      return LIST_OF_VARIANT;
    }
    if (listType == null) {
      listType = new Type(id < 1000 ? id + 100 : id + 1, "List of " + name,
          new QName(qname.getNamespaceURI(), qname.getLocalPart() + "?list"), Array.newInstance(javaClass == null ? Object.class : javaClass, 0).getClass(), this, null);
    }
    return listType;
  }

  /** A value of this type holding the given Java value, converted to this type's Java form. */
  public Value valueOf(Object object) {
    return new Value<>(this, coerce(object));
  }

  public Value nullValue() {
    return new Value<>(this, null);
  }

  /** The value converted to this type; a value of this type is given back as it is. */
  public Value cast(Value value, AppianScriptContext context) {
    if (value == null) {
      return nullValue();
    }
    if (this.equals(value.getType())) {
      return value;
    }
    return valueOf(value);
  }

  /** Converts a Java value (or a Value or Variant) to this type's Java form; throws when it can't. */
  public Object coerce(Object object) {
    if (this == VARIANT) {
      if (object instanceof Variant) {
        return object;
      }
      Value value = object instanceof Value ? ((Value) object).getRuntimeValue() : forJava(object).valueOf(object);
      return value.isNull() && (value.getType() == NULL || value.getType() == VARIANT) ? null : new Variant(value);
    }
    if (object instanceof Value) {
      object = ((Value) object).getRuntimeValue().getValue();
    }
    if (object instanceof Variant) {
      object = ((Variant) object).getValue();
    }
    if (object == null || this == NULL) {
      return null;
    }
    if (isListType()) {
      List<Object> items = new ArrayList<>();
      if (object.getClass().isArray()) {
        for (int i = 0; i < Array.getLength(object); i++) {
          items.add(Array.get(object, i));
        }
      } else if (object instanceof Collection) {
        items.addAll((Collection<?>) object);
      } else {
        items.add(object);
      }
      Object array = Array.newInstance(javaClass.getComponentType(), items.size());
      for (int i = 0; i < items.size(); i++) {
        Array.set(array, i, elementType.coerce(items.get(i)));
      }
      return array;
    }
    if (isRecordType()) {
      if (object instanceof Record && ((Record) object).getType() == this) {
        return object;
      }
      Record record = new Record(this);
      Map<?, ?> source = object instanceof Record ? ((Record) object).toMap() : object instanceof Map ? (Map<?, ?>) object : null;
      if (source == null) {
        throw cannotCast(object);
      }
      for (Map.Entry<?, ?> entry : source.entrySet()) {
        if (fields.containsKey(String.valueOf(entry.getKey()))) {
          record = record.set(String.valueOf(entry.getKey()), getFieldType(String.valueOf(entry.getKey())).valueOf(entry.getValue()));
        }
      }
      return record;
    }
    if (javaClass.isInstance(object)) {
      return object;
    }
    if (this == INTEGER || this == DOUBLE || javaClass == Long.class) {
      Number number = object instanceof Number ? (Number) object
          : object instanceof Boolean ? Integer.valueOf((Boolean) object ? 1 : 0)
          : parseNumber(object);
      return this == INTEGER ? (Object) number.intValue() : this == DOUBLE ? (Object) number.doubleValue() : (Object) number.longValue();
    }
    if (this == STRING) {
      return object instanceof Type ? ((Type) object).getTypeName() : new Value<>(forJava(object), object).toString();
    }
    if (this == BOOLEAN && (object instanceof Number || object instanceof String)) {
      return object instanceof Number ? ((Number) object).doubleValue() != 0 : Boolean.parseBoolean(((String) object).trim());
    }
    if (this == TYPE && object instanceof Number) {
      return getType(((Number) object).longValue());
    }
    if ((this == MAP || this == DICTIONARY) && (object instanceof Map || object instanceof Record)) {
      Map<?, ?> source = object instanceof Record ? ((Record) object).toMap() : (Map<?, ?>) object;
      LinkedHashMap<String, Value> map = new LinkedHashMap<>();
      source.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Value ? (Value) v : forJava(v).valueOf(v)));
      return this == MAP ? ImmutableDictionary.of(map) : new Dictionary(map);
    }
    throw cannotCast(object);
  }

  private Number parseNumber(Object object) {
    try {
      return new java.math.BigDecimal(String.valueOf(object).trim());
    } catch (NumberFormatException e) {
      throw cannotCast(object);
    }
  }

  private IllegalArgumentException cannotCast(Object object) {
    return new IllegalArgumentException("Cannot cast " + object + " (" + object.getClass().getSimpleName() + ") to " + name);
  }

  /** The type a plain Java value has as a value: Integer/Long INTEGER, String STRING, String[] LIST_OF_STRING, ... */
  private static Type forJava(Object object) {
    if (object == null) {
      return NULL;
    }
    if (object instanceof Value) {
      return ((Value) object).getType();
    }
    if (object instanceof Record) {
      return ((Record) object).getType();
    }
    if (object instanceof Integer || object instanceof Long || object instanceof Short || object instanceof Byte) {
      return INTEGER;
    }
    if (object instanceof Number) {
      return DOUBLE;
    }
    if (object instanceof CharSequence || object instanceof Enum) {
      return STRING;
    }
    if (object instanceof Boolean) {
      return BOOLEAN;
    }
    if (object instanceof Type) {
      return TYPE;
    }
    if (object instanceof ImmutableDictionary || (object instanceof Map && !(object instanceof Dictionary))) {
      return MAP;
    }
    if (object instanceof Dictionary) {
      return DICTIONARY;
    }
    if (object instanceof Variant) {
      return VARIANT;
    }
    if (object instanceof String[]) {
      return LIST_OF_STRING;
    }
    if (object instanceof Integer[] || object instanceof Long[]) {
      return LIST_OF_INTEGER;
    }
    if (object instanceof Double[]) {
      return LIST_OF_DOUBLE;
    }
    if (object instanceof Boolean[]) {
      return LIST_OF_BOOLEAN;
    }
    if (object instanceof Record[] && ((Record[]) object).length > 0 && ((Record[]) object)[0] != null) {
      return ((Record[]) object)[0].getType().listOf();
    }
    if (object instanceof Collection || object instanceof Object[]) {
      return LIST_OF_VARIANT;
    }
    throw new IllegalArgumentException("No type for " + object.getClass().getName());
  }

  @Override
  public String toString() {
    return name;
  }
}
