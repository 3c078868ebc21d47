/*
 * Pairs a token with a visited flag for UnusedLocalVariableTreeVisitor: each let-defined variable
 * starts unvisited, is marked visited when a matching Variable or FunctionCall key is seen, and
 * any still unvisited at getResult is reported.
 */
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.TokenText;

public class TokenTextVisit {
    TokenText tokenText;
    boolean visited;

    public TokenTextVisit(TokenText tokenText, boolean visited) {
        this.tokenText = tokenText;
        this.visited = visited;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public TokenText getTokenText() {
        return tokenText;
    }

    public void setTokenText(TokenText tokenText) {
        this.tokenText = tokenText;
    }

    @Override
    public String toString() {
        return TokenTextVisit.class.getSimpleName() + "{" +
                "tokenText=" + tokenText +
                ", visited=" + visited +
                "}";
    }
}
