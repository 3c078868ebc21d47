// Stand-in for the host platform's expression language: a list {a, b}; getBody() holds its items.
package com.torneno.core.expr.tree;

import com.torneno.core.expr.Tree;

public class ListTree extends Tree {
}
