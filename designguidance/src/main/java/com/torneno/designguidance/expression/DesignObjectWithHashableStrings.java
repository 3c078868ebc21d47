package com.torneno.designguidance.expression;

import java.util.List;

/**
 * Only design objects that implement this interface contribute to the expression guidance cache
 * key.
 */
public interface DesignObjectWithHashableStrings {
    /**
     * Returns a List of Strings that should be hash-able and uniquely identify the object
     */
    List<String> hashableStrings ();

    /**
     * Returns the Design Object we want to mark for the GuidanceTreeContext
     */
    <T> T getDesignObject ();
}
