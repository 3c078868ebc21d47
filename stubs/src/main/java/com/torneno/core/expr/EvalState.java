// Stands in for the host platform's evaluation state keys (the real one can't be had).
package com.torneno.core.expr;

import java.util.Objects;

/** Keys of the state an evaluation carries down its path (see {@link EvalPath}). */
public final class EvalState {

  private EvalState() {
  }

  public static <T> Key<T> generateNameKey(String name) {
    return new Key<>(name);
  }

  /** A key, equal to any other key of the same name. */
  public static final class Key<T> {

    private final String name;

    private Key(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Key && Objects.equals(name, ((Key<?>) o).name);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(name);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
