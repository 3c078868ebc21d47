// Stands in for the host platform's evaluation path (the real one can't be had).
package com.torneno.core.expr;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** The state an evaluation carries to the functions it calls; the host sets entries before evaluating. */
public class EvalPath {

  private final Map<EvalState.Key<?>, Object> state = new HashMap<>();

  public <T> EvalPath setEvalState(EvalState.Key<T> key, T value) {
    state.put(key, value);
    return this;
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<T> getEvalState(EvalState.Key<T> key) {
    return Optional.ofNullable((T) state.get(key));
  }
}
