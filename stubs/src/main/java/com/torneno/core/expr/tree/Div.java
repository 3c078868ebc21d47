// Stand-in for the host platform's expression language: a division a / b.
package com.torneno.core.expr.tree;

public class Div extends Operator {
}
