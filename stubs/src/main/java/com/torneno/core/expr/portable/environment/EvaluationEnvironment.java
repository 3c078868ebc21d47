// Stand-in for the host platform's expression language: the host's function repositories, filled from the catalog.
package com.torneno.core.expr.portable.environment;

import com.torneno.core.expr.catalog.Catalog;
import com.torneno.core.expr.portable.repository.FunctionRepository;

import java.util.Set;

public final class EvaluationEnvironment {
  /** Knows the names of the plugin functions that plugins add. */
  public interface PortableFunctionEvaluator {
    Set<String> getPortableFunctionEvaluatorCustomPluginFunctions();
  }

  private EvaluationEnvironment() {
  }

  public static FunctionRepository getFunctionRepository() {
    return Catalog.FUNCTIONS;
  }

  /** Plugin functions, which the function repository does not hold. */
  public static FunctionRepository getPluginReplacementFunctionRepository() {
    return Catalog.PLUGIN_FUNCTIONS;
  }

  public static PortableFunctionEvaluator getPortableFunctionEvaluator() {
    return Catalog::pluginFunctionNames;
  }
}
