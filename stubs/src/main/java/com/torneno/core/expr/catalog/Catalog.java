// Stand-in for the host platform: the in-memory registries of what its expression language knows (functions,
// rules, data types, plugin functions), filled from a catalog text file.
package com.torneno.core.expr.catalog;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.Evaluable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.repository.FunctionRepository;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.namespace.QName;

/**
 * Catalog file: one entry a line, "KIND ID OPTION...", options separated by spaces; blank lines and lines
 * starting with # are skipped. Lists are comma-separated.
 * <pre>
 * function ID [keywords=a,b] [envs=E,...] [systemOnly] [undocumented]          e.g. function fn!sum keywords=value
 * rule ID [params=a,b] [bind.PARAM=id,...] [envs=E,...] [systemOnly] [undocumented]
 *     rule!X is a custom rule, a!X and sys!X are system rules; bind.PARAM: the ids the input PARAM binds
 * type type!X fields=name:Text,age:Integer   field types by name (Integer, Decimal, Text, Boolean, AnyType, Map,
 *     Dictionary, an earlier type; "[]" for a list); registered as record type X in Type
 * plugin ID [keywords=a,b] [envs=E,...]       a plugin function (plugin replacement repository, plugin names)
 * </pre>
 * envs (EvaluationEnvironmentType names) default to all of them.
 */
public final class Catalog {
  public static final FunctionRepository FUNCTIONS = new FunctionRepository();
  public static final FunctionRepository PLUGIN_FUNCTIONS = new FunctionRepository();
  public static final RuleRepository RULES = new RuleRepository();
  private static final Set<String> PLUGIN_NAMES = new LinkedHashSet<>();
  private static final Map<Id, Type> TYPES = new HashMap<>();

  private Catalog() {
  }

  /** Adds the entries of a catalog file (UTF-8) to the registries; throws IllegalArgumentException on a bad line. */
  public static synchronized void load(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    int number = 0;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      number++;
      line = line.trim();
      if (!line.isEmpty() && !line.startsWith("#")) {
        try {
          entry(line.split("\\s+"));
        } catch (RuntimeException e) {
          throw new IllegalArgumentException("Catalog line " + number + ": " + e.getMessage(), e);
        }
      }
    }
  }

  private static void entry(String[] parts) {
    if (parts.length < 2) {
      throw new IllegalArgumentException("expected KIND ID");
    }
    Id id = Id.parse(parts[1]);
    Map<String, String> options = new LinkedHashMap<>();
    for (String option : Arrays.copyOfRange(parts, 2, parts.length)) {
      int eq = option.indexOf('=');
      options.put(eq < 0 ? option : option.substring(0, eq), eq < 0 ? "" : option.substring(eq + 1));
    }
    String[] keywords = list(options.get("keywords"));
    Set<EvaluationEnvironmentType> envs = options.containsKey("envs")
        ? Arrays.stream(list(options.get("envs"))).map(EvaluationEnvironmentType::valueOf)
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(EvaluationEnvironmentType.class)))
        : EnumSet.allOf(EvaluationEnvironmentType.class);
    boolean systemOnly = options.containsKey("systemOnly");
    boolean documented = !options.containsKey("undocumented");
    switch (parts[0]) {
      case "function":
        FUNCTIONS.register(new Evaluable(id, keywords, envs, systemOnly, documented));
        break;
      case "plugin":
        PLUGIN_FUNCTIONS.register(new Evaluable(id, keywords, envs, systemOnly, documented));
        PLUGIN_NAMES.add(id.getOriginalKey());
        break;
      case "rule":
        Map<String, Set<Id>> bindings = new HashMap<>();
        options.forEach((k, v) -> {
          if (k.startsWith("bind.")) {
            bindings.put(k.substring(5).toLowerCase(), Arrays.stream(list(v)).map(Id::parse).collect(Collectors.toSet()));
          }
        });
        RULES.register(new Rule(id, list(options.get("params")), bindings, envs, systemOnly, documented));
        break;
      case "type":
        LinkedHashMap<String, Type> fields = new LinkedHashMap<>();
        for (String field : list(options.get("fields"))) {
          String[] nameAndType = field.split(":", 2);
          fields.put(nameAndType[0], typeNamed(nameAndType.length < 2 ? "AnyType" : nameAndType[1]));
        }
        TYPES.put(id, Type.registerRecordType(new QName(Type.NAMESPACE, id.getOriginalKey()), fields));
        break;
      default:
        throw new IllegalArgumentException("unknown kind " + parts[0]);
    }
  }

  private static String[] list(String text) {
    return text == null || text.isEmpty() ? new String[0] : text.split(",");
  }

  private static Type typeNamed(String name) {
    if (name.endsWith("[]")) {
      return typeNamed(name.substring(0, name.length() - 2)).listOf();
    }
    Type type = TYPES.get(new Id(Domain.TYPE, name));
    return type != null ? type : Type.getType(new QName(Type.NAMESPACE, name));
  }

  /**
   * The id of what a name stands for, with its domain: a bare name resolves to a function of that key, else the
   * custom rule rule!name, else a plugin function; a name with a domain to itself when the catalog knows it.
   * Null when nothing is known. E.g. sum gives fn!sum, total gives rule!total when that rule exists.
   */
  public static Id resolve(Id id) {
    if (id == null) {
      return null;
    }
    if (id.isDomain(Domain.TYPE)) {
      return TYPES.containsKey(id) ? id : null;
    }
    Evaluable found = FUNCTIONS.getFunction(id);
    if (found == null) {
      found = RULES.getRuleById(id);
    }
    if (found == null) {
      found = PLUGIN_FUNCTIONS.getFunction(id);
    }
    return found == null ? null : found.getId();
  }

  /** The record type that type!X names (X ignoring case), or null. */
  public static Type getType(Id id) {
    return TYPES.get(id);
  }

  /** The names of the plugin functions, as the catalog writes them. */
  public static Set<String> pluginFunctionNames() {
    return PLUGIN_NAMES;
  }
}
