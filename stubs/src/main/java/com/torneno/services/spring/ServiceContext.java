// Stands in for the host platform's service context (the real one can't be had).
package com.torneno.services.spring;

import java.util.Locale;

/** Who calls and in which locale. */
public class ServiceContext {

  private final String username;
  private final Locale locale;

  public ServiceContext(String username, Locale locale) {
    this.username = username;
    this.locale = locale;
  }

  public String getUsername() {
    return username;
  }

  public Locale getLocale() {
    return locale;
  }
}
