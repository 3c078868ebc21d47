// Stands in for the host platform's system roles (the real one can't be had).
package com.torneno.security.authz;

public enum SystemRole {
  DESIGNER,
  QUICK_APP_CREATOR
}
