package com.torneno.designguidance.util;

/**
 * Answers view permission per user and object type id, not object instance.
 */
public interface AppianObjectServiceCanViewHelper {

    /**
     * @return whether the given object can be viewed
     */
    boolean canViewObject(String userId, Long objectTypeId);

}
