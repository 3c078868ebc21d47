package com.torneno.designguidance.util;

/**
 * Answers view permission for the current user, per object uuid and object type id.
 */
public interface AppianObjectServiceCanViewHelper {

    /**
     * @return whether the given object can be viewed
     */
    boolean canViewObject(String objectUuid, Long objectTypeId);

}
