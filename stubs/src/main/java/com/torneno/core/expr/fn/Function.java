// Stand-in for the host platform's expression language: a function that expressions can call.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;
  private String[] keywords;

  public void setKeywords(String... keywords) {
    this.keywords = keywords;
  }

  /** The names of the parameters, in positional order. */
  public String[] getKeywords() {
    return keywords;
  }

  public static void check(Value[] values, int min, int max) {
    ParameterCountException.check(values, min, max);
  }

  /** values are the evaluated arguments, in the order of getKeywords(). */
  public abstract Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException;
}
