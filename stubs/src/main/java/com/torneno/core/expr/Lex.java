// Stand-in for the host platform's expression language: the tokens of one expression.
package com.torneno.core.expr;

public class Lex {
  private final TokenCollection tokens;

  public Lex(TokenCollection tokens) {
    this.tokens = tokens;
  }

  public TokenCollection getTokens() {
    return tokens;
  }
}
