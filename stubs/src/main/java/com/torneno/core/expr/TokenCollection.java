// Stand-in for the host platform's expression language: a list of tokens.
package com.torneno.core.expr;

import java.util.ArrayList;
import java.util.Collection;

public class TokenCollection extends ArrayList<TokenText> {
  public TokenCollection() {
  }

  public TokenCollection(Collection<TokenText> tokens) {
    super(tokens);
  }

  /** The first token, or null when there is none. */
  public TokenText getFirst() {
    return isEmpty() ? null : get(0);
  }
}
