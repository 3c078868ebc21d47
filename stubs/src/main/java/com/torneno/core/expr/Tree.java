// Stand-in for the host platform's expression language: a node of a parse tree.
package com.torneno.core.expr;

import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Every node has its children (getBody(); the arguments of a call, the operands of an operator, the items of
 * a list, the values of a dictionary, the target of a field access) and, parallel to them, the keywords they
 * were given (getArgs().getKeywords(), null when none has one). Kinds (package com.torneno.core.expr.tree):
 * calls are TreeEvaluable (getId() as written, getQualifiedId(), arguments in getArgs()): FunctionCall (also
 * a known function name without parentheses, e.g. true, false, null), FreeformRule (rule!X, a!X), TypeCall
 * (type!X(...)), SpecialFunction (a!forEach), LocalVariables/Load/With (AbstractLetFunction), RefreshVariable,
 * RefreshAlways. Others: Variable (getId()), TypeReference (type!X alone, getId()), Literal (getValue(): an
 * Integer, Decimal or Text value), Operator (getName() the operator, getBody() the operands) and Div for "/",
 * ListTree (items), DictionaryTree (getKeys(), values), FieldAccess (getTarget(), getFieldName()).
 */
public abstract class Tree {
  private static final Tree[] NONE = new Tree[0];

  /** The children of a node and their keywords (null when no child has a keyword, else one per child). */
  public static final class Args {
    private final Tree[] body;
    private final String[] keywords;

    Args(Tree[] body, String[] keywords) {
      this.body = body;
      this.keywords = keywords;
    }

    public Tree[] getBody() {
      return body;
    }

    public String[] getKeywords() {
      return keywords;
    }
  }

  private Tree[] body = NONE;
  private String[] keywords;
  private TokenText source;
  private TokenCollection prepended = new TokenCollection();
  private List<TokenText> tokens = List.of();
  private int first;
  private int last = -1;
  private Id letBinding;
  private boolean assignment;

  /** The name of a call, rule, variable or type; null for other nodes. */
  public Id getId() {
    return null;
  }

  /** The id with the domain the name resolves to through the catalog; unchanged when nothing resolves. */
  public Id getQualifiedId() {
    return getId();
  }

  /** The text of the source token: the name as written, the literal, the operator. */
  public String getName() {
    return source == null ? null : source.toString(false);
  }

  public Tree[] getBody() {
    return body;
  }

  public Args getArgs() {
    return new Args(body, keywords);
  }

  /** The token that names this node: the function or variable name, the literal, the operator, "{". */
  public TokenText getSource() {
    return source;
  }

  /** For a keyword argument, the keyword token then its ":" token (type ASSIGNMENT); else empty. */
  public TokenCollection getPrependedSourceTokens() {
    return prepended;
  }

  /** The prepended tokens, then every token of this node in order. */
  public TokenCollection getAllTokens() {
    TokenCollection all = new TokenCollection(prepended);
    all.addAll(tokens.subList(first, last + 1));
    return all;
  }

  /** For a binding argument of a let function, the variable it binds; else null. */
  public Id getLetBinding() {
    return letBinding;
  }

  /** True for an argument written "name = value", which is invalid keyword syntax. */
  public boolean isAssigment() {
    return assignment;
  }

  /** Calls the visitor's visit overload for this node's class. */
  protected void visitThis(TreeVisitor<?> visitor) {
    visitor.visit(this);
  }

  /** The visitor visits this node, then each child through a child context and child visitor; returns its result. */
  public <T> T accept(TreeVisitor<T> visitor) {
    visitThis(visitor);
    for (int i = 0; i < body.length; i++) {
      TreeContext context = visitor.createChildTreeContext(body[i], i, keywords == null ? null : keywords[i]);
      visitor.visitChildResult(body[i].accept(visitor.createChildVisitor(context)));
    }
    return visitor.getResult();
  }

  void setChildren(Tree[] body, String[] keywords) {
    this.body = body;
    this.keywords = keywords;
  }

  void setTokens(TokenText source, List<TokenText> tokens, int first, int last) {
    this.source = source;
    this.tokens = tokens;
    this.first = first;
    this.last = last;
  }

  void setPrepended(TokenCollection prepended) {
    this.prepended = prepended;
  }

  void setLetBinding(Id letBinding) {
    this.letBinding = letBinding;
  }

  void setAssignment(boolean assignment) {
    this.assignment = assignment;
  }

  @Override
  public String toString() {
    String kw = keywords == null ? "" : " " + Arrays.toString(keywords);
    String children = body.length == 0 ? "" : Arrays.stream(body).map(Tree::toString).collect(Collectors.joining(", ", "(", ")"));
    return getClass().getSimpleName() + "[" + (getId() != null ? getId() + "->" + getQualifiedId() : getName()) + "]" + kw + children;
  }
}
