// Stand-in for the host platform's expression language: an operator (+ - * & = <> < <= > >=, unary -) applied to its operands.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

/** getName() is the operator's text; getBody() its operands (one for unary minus). */
public class Operator extends Tree {
}
