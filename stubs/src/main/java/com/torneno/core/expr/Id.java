// Stand-in for the host platform's expression language: a name with its domain, e.g. local!total.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/** Keys compare ignoring case: getKey() is the lower-cased key, getOriginalKey() the key as written. */
public class Id implements Comparable<Id>, Serializable {
  private final Domain domain;
  private final String originalKey;

  public Id(Domain domain, String key) {
    this.domain = domain;
    this.originalKey = key;
  }

  /** Reads "domain!key" or a bare "key" (domain DEFAULT). */
  public static Id parse(String text) {
    int bang = text.indexOf('!');
    return bang < 0 ? new Id(Domain.DEFAULT, text) : new Id(Domain.getDomain(text.substring(0, bang)), text.substring(bang + 1));
  }

  public Domain getDomain() {
    return domain;
  }

  public String getKey() {
    return originalKey.toLowerCase(Locale.ROOT);
  }

  public String getOriginalKey() {
    return originalKey;
  }

  public boolean isDomain(Domain d) {
    return domain == d;
  }

  public String toUnquotedStringWithOriginalDomain() {
    return domain == null || domain == Domain.DEFAULT ? originalKey : domain + "!" + originalKey;
  }

  @Override
  public int compareTo(Id o) {
    int c = String.valueOf(domain).compareTo(String.valueOf(o.domain));
    return c != 0 ? c : getKey().compareTo(o.getKey());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Id && ((Id) o).domain == domain && ((Id) o).getKey().equals(getKey());
  }

  @Override
  public int hashCode() {
    return Objects.hash(domain, getKey());
  }

  @Override
  public String toString() {
    return toUnquotedStringWithOriginalDomain();
  }
}
