// Stands in for the host platform's script context (the real one can't be had).
package com.torneno.core.expr;

import com.torneno.services.spring.ServiceContext;

import java.util.Locale;

/** The session (user and locale) an expression is evaluated for. */
public class AppianScriptContext {

  private final ServiceContext session;

  public AppianScriptContext(ServiceContext session) {
    this.session = session;
  }

  public ServiceContext getSession() {
    return session;
  }

  public Locale getLocale() {
    return session.getLocale();
  }
}
