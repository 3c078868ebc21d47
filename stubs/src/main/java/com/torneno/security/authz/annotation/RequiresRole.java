// Stands in for the host platform's role requirement (the real one can't be had); the role enforcement is not rebuilt.
package com.torneno.security.authz.annotation;

import com.torneno.security.authz.SystemRole;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The roles a caller needs; system administrators pass when allowForSysAdmins. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequiresRole {

  SystemRole[] value();

  boolean allowForSysAdmins();
}
