// Stands in for the host platform's authorization marker (the real one can't be had); the role enforcement is not rebuilt.
package com.torneno.security.authz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an interface whose methods carry role requirements. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthzTargetInterface {
}
