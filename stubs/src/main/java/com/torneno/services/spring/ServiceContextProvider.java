// Stands in for the host platform's service context provider (the real one can't be had).
package com.torneno.services.spring;

import java.util.Locale;

/** Gives the context of the current user; the host sets it when the user changes. */
public class ServiceContextProvider {

  private volatile ServiceContext current;

  public ServiceContextProvider(ServiceContext initial) {
    this.current = initial;
  }

  public ServiceContext get() {
    return current;
  }

  /** Makes the given user current, keeping the locale. */
  public void setCurrentUser(String username) {
    Locale locale = current == null ? Locale.getDefault() : current.getLocale();
    this.current = new ServiceContext(username, locale);
  }
}
