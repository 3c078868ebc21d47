// Stand-in for the host platform's expression evaluator: a small one for the example host, which can't have the real one.
package com.torneno.core.expr.eval;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvalState;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Lexer;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.catalog.Catalog;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.info.Map;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.expr.tree.DictionaryTree;
import com.torneno.core.expr.tree.FieldAccess;
import com.torneno.core.expr.tree.ListTree;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.TypeReference;
import com.torneno.core.util.FluentFieldAddressable;
import com.torneno.core.util.FluentValueList;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import javax.xml.namespace.QName;

/**
 * Evaluates one expression: literals (and true, false, null), lists {a, b}, dictionaries {name: value},
 * a!map(name: value), records type!X(field: value), type references type!X, .field access, and calls of the
 * functions of the given FunctionSuppliers (arguments first, then Function.eval with this evaluator's eval
 * state). No arithmetic, variables or other built-ins. {@link #react} activates a ReactionFunction by key.
 */
public class Evaluator {
  private final List<FunctionSupplier> functionSuppliers;
  private final List<ReactionFunction> reactions;
  private final ServiceContextProvider serviceContextProvider;
  private final EvalPath evalPath = new EvalPath();

  public Evaluator(List<FunctionSupplier> functionSuppliers, List<ReactionFunction> reactions,
      ServiceContextProvider serviceContextProvider) {
    this.functionSuppliers = functionSuppliers;
    this.reactions = reactions;
    this.serviceContextProvider = serviceContextProvider;
  }

  /** Sets the eval state of this name for the evaluations after it. */
  public void setEvalState(String name, Value value) {
    evalPath.setEvalState(EvalState.generateNameKey(name), value);
  }

  public Value eval(String expression) {
    return eval(parse(expression));
  }

  /** Activates the reaction named by a call "key(arguments)" with the evaluated arguments. */
  public Value react(String call) {
    Tree tree = parse(call);
    if (!(tree instanceof TreeEvaluable)) {
      throw new ScriptException("Expected reaction_key(arguments)");
    }
    String key = tree.getId().getOriginalKey();
    ReactionFunction reaction = reactions.stream().filter(r -> r.getKey().equals(key)).findFirst()
        .orElseThrow(() -> new ScriptException("No reaction " + key));
    return reaction.activate(evalAll(tree.getBody()));
  }

  private static Tree parse(String expression) {
    return ParseFactory.create(Lexer.lexWithoutEvo(expression)).getParseTree();
  }

  private Value eval(Tree tree) {
    if (tree instanceof Literal) {
      return ((Literal) tree).getValue();
    }
    if (tree instanceof ListTree) {
      FluentValueList list = new FluentValueList();
      Arrays.stream(evalAll(tree.getBody())).forEach(list::add);
      return list.toValue();
    }
    if (tree instanceof DictionaryTree) {
      return Type.DICTIONARY.valueOf(named(((DictionaryTree) tree).getKeys(), tree.getBody(), null));
    }
    if (tree instanceof FieldAccess) {
      return FluentFieldAddressable.FACTORY.create(eval(((FieldAccess) tree).getTarget())).get(((FieldAccess) tree).getFieldName());
    }
    if (tree instanceof TypeReference) {
      return Type.TYPE.valueOf(type(tree.getId()));
    }
    if (tree instanceof TypeCall) {
      Type type = type(tree.getId());
      LinkedHashMap<String, Value> fields = named(tree.getArgs().getKeywords(), tree.getBody(), type.getFieldNames());
      fields.keySet().forEach(type::getFieldType);
      return type.valueOf(fields);
    }
    if (tree instanceof TreeEvaluable) {
      return call(tree);
    }
    throw new ScriptException("The example host's evaluator can't evaluate " + tree);
  }

  private Value call(Tree tree) {
    Id id = tree.getQualifiedId();
    if (id.equals(Map.FN_ID)) {
      return Type.MAP.valueOf(named(tree.getArgs().getKeywords(), tree.getBody(), null));
    }
    if (id.equals(Id.parse("fn!true")) || id.equals(Id.parse("fn!false"))) {
      return Type.BOOLEAN.valueOf(id.getKey().equals("true"));
    }
    if (id.equals(Id.parse("fn!null"))) {
      return Type.NULL.nullValue();
    }
    Function function = functionSuppliers.stream().map(s -> s.getFunction(tree.getId())).filter(f -> f != null)
        .findFirst().orElseThrow(() -> new ScriptException("Unknown function " + tree.getId()));
    Value[] args = evalAll(tree.getBody());
    String[] keywords = tree.getArgs().getKeywords();
    if (keywords != null) {
      List<String> parameters = function.getKeywords() == null ? List.of() : Arrays.asList(function.getKeywords());
      List<Value> placed = new ArrayList<>();
      for (int i = 0; i < args.length; i++) {
        int index = keywords[i] == null ? i : parameters.indexOf(keywords[i]);
        if (index < 0) {
          throw new ScriptException("Unknown keyword " + keywords[i] + " of " + tree.getId());
        }
        while (placed.size() <= index) {
          placed.add(Type.NULL.nullValue());
        }
        placed.set(index, args[i]);
      }
      args = placed.toArray(new Value[0]);
    }
    return function.eval(evalPath, args, new AppianScriptContext(serviceContextProvider.get()));
  }

  private Value[] evalAll(Tree[] trees) {
    return Arrays.stream(trees).map(this::eval).toArray(Value[]::new);
  }

  /** Names the values by their keywords, or by position in fieldNames when given without one. */
  private LinkedHashMap<String, Value> named(String[] keywords, Tree[] body, List<String> fieldNames) {
    LinkedHashMap<String, Value> map = new LinkedHashMap<>();
    for (int i = 0; i < body.length; i++) {
      String name = keywords != null && keywords[i] != null ? keywords[i]
          : fieldNames != null && i < fieldNames.size() ? fieldNames.get(i) : null;
      if (name == null) {
        throw new ScriptException("Argument " + (i + 1) + " needs a name");
      }
      map.put(name, eval(body[i]));
    }
    return map;
  }

  /** The record type of the catalog, else the type of that name (e.g. type!ContentRuleFreeform). */
  private static Type type(Id id) {
    Type type = Catalog.getType(id);
    return type != null ? type : Type.getType(new QName(Type.NAMESPACE, id.getOriginalKey()));
  }
}
