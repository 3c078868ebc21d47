// Stands in for the host platform's text bundle lookup (the real one can't be had).
package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Localized texts from resource bundles. */
public final class ResourceFromBundleAppianInternal {

  private ResourceFromBundleAppianInternal() {
  }

  /**
   * The text of the key in the bundle for the locale, with {0}, {1}, ... replaced by the arguments
   * (MessageFormat, only when arguments are given); a missing bundle or key gives the key back.
   */
  public static String getInternationalizedValue(String bundle, String key, Locale locale, Object... args) {
    Locale effective = locale == null ? Locale.getDefault() : locale;
    String text;
    try {
      text = ResourceBundle.getBundle(bundle, effective).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
    return args == null || args.length == 0 ? text : new MessageFormat(text, effective).format(args);
  }
}
