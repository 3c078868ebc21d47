// Stand-in for the host platform's expression language: builds the parse tree of a lexed expression.
package com.torneno.core.expr;

import com.torneno.core.expr.TokenText.TokenTextType;
import com.torneno.core.expr.catalog.Catalog;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.info.Map;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.tree.AbstractLetFunction;
import com.torneno.core.expr.tree.DictionaryTree;
import com.torneno.core.expr.tree.Div;
import com.torneno.core.expr.tree.FieldAccess;
import com.torneno.core.expr.tree.FreeformRule;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.ListTree;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.Load;
import com.torneno.core.expr.tree.LocalVariables;
import com.torneno.core.expr.tree.Operator;
import com.torneno.core.expr.tree.RefreshAlways;
import com.torneno.core.expr.tree.RefreshVariable;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.expr.tree.TypeCall;
import com.torneno.core.expr.tree.TypeReference;
import com.torneno.core.expr.tree.Variable;
import com.torneno.core.expr.tree.With;

import java.util.ArrayList;
import java.util.List;

/**
 * Grammar, loosest first: comparison (= <> < <= > >=), &, + -, * /, unary - (before a number, a negative
 * number), then a primary followed by any number of ".field". Primaries: number, "text", (expr), {a, b} list,
 * {name: value} dictionary, a name (a call when "(" follows, or a known function name alone) and a call
 * name(arg, keyword: arg, ...).
 * Names: see Catalog.resolve for what a bare name stands for.
 */
public final class ParseFactory {
  private final TokenCollection tokens;
  private int pos;

  private ParseFactory(TokenCollection tokens) {
    this.tokens = tokens;
  }

  /** Throws ScriptException on a syntax error. */
  public static Parse create(Lex lex) {
    ParseFactory parser = new ParseFactory(lex.getTokens());
    if (parser.tokens.isEmpty()) {
      throw new ScriptException("Syntax error: empty expression");
    }
    Tree tree = parser.comparison();
    if (parser.pos < parser.tokens.size()) {
      throw parser.error("an operator or the end");
    }
    return new Parse(tree);
  }

  private Tree comparison() {
    return binary(0);
  }

  private static final String[][] LEVELS = {{"=", "<>", "<", "<=", ">", ">="}, {"&"}, {"+", "-"}, {"*", "/"}};

  private Tree binary(int level) {
    if (level == LEVELS.length) {
      return unary();
    }
    int start = pos;
    Tree left = binary(level + 1);
    while (peekIs(TokenTextType.OPERATOR) && List.of(LEVELS[level]).contains(peek().toString(false))) {
      TokenText op = tokens.get(pos++);
      Tree right = binary(level + 1);
      left = node(op.toString(false).equals("/") ? new Div() : new Operator(), op, start, new Tree[] {left, right}, null);
    }
    return left;
  }

  private Tree unary() {
    if (peekIs(TokenTextType.OPERATOR) && peek().toString(false).equals("-")) {
      int start = pos;
      TokenText op = tokens.get(pos++);
      if (peekIs(TokenTextType.NUMBER)) {
        // A minus before a number is a negative literal, as Value.toExpression() writes one.
        TokenText digits = tokens.get(pos++);
        return node(number("-" + digits.toString(false)), digits, start, null, null);
      }
      return node(new Operator(), op, start, new Tree[] {unary()}, null);
    }
    int start = pos;
    Tree tree = primary();
    while (peekIs(TokenTextType.DOT)) {
      pos++;
      TokenText field = expect(TokenTextType.NAME, "a field name");
      tree = node(new FieldAccess(), field, start, new Tree[] {tree}, null);
    }
    return tree;
  }

  private Tree primary() {
    int start = pos;
    TokenText t = next("a value");
    String text = t.toString(false);
    switch (t.getTokenType()) {
      case NUMBER:
        return node(number(text), t, start, null, null);
      case STRING:
        return node(new Literal(Type.STRING.valueOf(text.substring(1, text.length() - 1).replace("\"\"", "\""))), t, start, null, null);
      case OPEN_PAREN:
        Tree inner = comparison();
        expect(TokenTextType.CLOSE_PAREN, "')'");
        return inner;
      case OPEN_BRACE:
        return braces(t, start);
      case NAME:
        return name(t, start);
      default:
        pos--;
        throw error("a value");
    }
  }

  private static Literal number(String text) {
    return new Literal(text.contains(".") ? Type.DOUBLE.valueOf(Double.valueOf(text)) : Type.INTEGER.valueOf(Integer.valueOf(text)));
  }

  private Tree braces(TokenText open, int start) {
    boolean dictionary = peekIs(TokenTextType.NAME, TokenTextType.STRING) && pos + 1 < tokens.size()
        && tokens.get(pos + 1).getTokenType() == TokenTextType.ASSIGNMENT;
    List<Tree> items = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    if (!peekIs(TokenTextType.CLOSE_BRACE)) {
      do {
        TokenCollection prepended = new TokenCollection();
        if (dictionary) {
          TokenText key = next("a key");
          if (key.getTokenType() != TokenTextType.NAME && key.getTokenType() != TokenTextType.STRING) {
            pos--;
            throw error("a key");
          }
          String k = key.toString(false);
          keys.add(key.getTokenType() == TokenTextType.STRING ? k.substring(1, k.length() - 1).replace("\"\"", "\"") : k);
          prepended.add(key);
          prepended.add(expect(TokenTextType.ASSIGNMENT, "':'"));
        }
        Tree item = comparison();
        item.setPrepended(prepended);
        items.add(item);
      } while (accept(TokenTextType.COMMA));
    }
    expect(TokenTextType.CLOSE_BRACE, "'}'");
    return node(dictionary ? new DictionaryTree() : new ListTree(), open, start, items.toArray(new Tree[0]),
        dictionary ? keys.toArray(new String[0]) : null);
  }

  private Tree name(TokenText t, int start) {
    Id id = Id.parse(t.toString(false));
    boolean call = peekIs(TokenTextType.OPEN_PAREN);
    if (id.isDomain(Domain.TYPE)) {
      return call ? call(new TypeCall(id, id), t, start) : node(new TypeReference(id), t, start, null, null);
    }
    Id resolved = Catalog.resolve(id);
    Id qualified = resolved == null ? id : resolved;
    if (!call) {
      if (resolved == null || Catalog.FUNCTIONS.getFunction(resolved) == null) {
        return node(new Variable(id), t, start, null, null);
      }
      return node(new FunctionCall(id, qualified), t, start, new Tree[0], null);
    }
    // load, with and the let/refresh functions are the language's own, known with or without a catalog entry
    Id kind = resolved == null && id.isDomain(Domain.DEFAULT) ? new Id(Domain.FN, id.getOriginalKey()) : qualified;
    Tree tree;
    if (kind.equals(LocalVariables.FN_ID)) {
      tree = new LocalVariables(id, qualified);
    } else if (kind.equals(Load.FN_ID)) {
      tree = new Load(id, qualified);
    } else if (kind.equals(With.FN_ID)) {
      tree = new With(id, qualified);
    } else if (kind.equals(RefreshVariable.FN_ID)) {
      tree = new RefreshVariable(id, qualified);
    } else if (kind.equals(RefreshAlways.FN_ID)) {
      tree = new RefreshAlways(id, qualified);
    } else if (kind.equals(SpecialFunction.FOR_EACH_ID)) {
      tree = new SpecialFunction(id, qualified);
    } else if (id.isDomain(Domain.RULE) || id.isDomain(Domain.A) || qualified.equals(Map.FN_ID)) {
      tree = new FreeformRule(id, qualified);
    } else {
      tree = new FunctionCall(id, qualified);
    }
    return call(tree, t, start);
  }

  /** Reads "(arg, keyword: arg, ...)"; an argument "name = value" is marked as an assignment. */
  private Tree call(Tree tree, TokenText name, int start) {
    expect(TokenTextType.OPEN_PAREN, "'('");
    List<Tree> args = new ArrayList<>();
    List<String> keywords = new ArrayList<>();
    boolean anyKeyword = false;
    if (!peekIs(TokenTextType.CLOSE_PAREN)) {
      do {
        TokenCollection prepended = new TokenCollection();
        String keyword = null;
        if (peekIs(TokenTextType.NAME) && pos + 1 < tokens.size() && tokens.get(pos + 1).getTokenType() == TokenTextType.ASSIGNMENT) {
          prepended.add(tokens.get(pos++));
          prepended.add(tokens.get(pos++));
          keyword = prepended.getFirst().toString(false);
          anyKeyword = true;
        }
        Tree arg = comparison();
        arg.setPrepended(prepended);
        arg.setAssignment(arg instanceof Operator && "=".equals(arg.getName()) && arg.getBody()[0] instanceof Variable);
        args.add(arg);
        keywords.add(keyword);
      } while (accept(TokenTextType.COMMA));
    }
    expect(TokenTextType.CLOSE_PAREN, "')'");
    Tree[] body = args.toArray(new Tree[0]);
    node(tree, name, start, body, anyKeyword ? keywords.toArray(new String[0]) : null);
    if (tree instanceof AbstractLetFunction) {
      for (int i = 0; i < body.length; i++) {
        String keyword = keywords.get(i);
        boolean binding = keyword != null || (i < body.length - 1 && body[i] instanceof Variable);
        body[i].setLetBinding(binding ? (keyword != null ? Id.parse(keyword) : body[i].getId()) : null);
      }
    }
    return tree;
  }

  private Tree node(Tree tree, TokenText source, int start, Tree[] body, String[] keywords) {
    tree.setTokens(source, tokens, start, pos - 1);
    if (body != null) {
      tree.setChildren(body, keywords);
    }
    return tree;
  }

  private TokenText peek() {
    return pos < tokens.size() ? tokens.get(pos) : null;
  }

  private boolean peekIs(TokenTextType... types) {
    TokenText t = peek();
    return t != null && List.of(types).contains(t.getTokenType());
  }

  private boolean accept(TokenTextType type) {
    if (peekIs(type)) {
      pos++;
      return true;
    }
    return false;
  }

  private TokenText next(String expected) {
    if (pos >= tokens.size()) {
      throw error(expected);
    }
    return tokens.get(pos++);
  }

  private TokenText expect(TokenTextType type, String expected) {
    if (!peekIs(type)) {
      throw error(expected);
    }
    return tokens.get(pos++);
  }

  private ScriptException error(String expected) {
    TokenText t = peek();
    if (t == null) {
      TokenText last = tokens.get(tokens.size() - 1);
      return Lexer.error(expected + " before the end", last.getEndLine(true), last.getEndIndexColumn(true));
    }
    return Lexer.error(expected + " instead of '" + t.toString(false) + "'", t.getLine(), t.getBeginIndexColumn(true));
  }
}
