/*
 * Declares a storage contract for object info entities with Long ids. It adds a lookup of a single
 * entry by object uuid and type id.
 */
package com.torneno.designguidance.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.Optional;

/**
 * Unlike the calculator info storage, this grant names DESIGNER and QUICK_APP_CREATOR in addition
 * to sysadmins.
 */
@AuthzTargetInterface
@RequiresRole(allowForSysAdmins = true, value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR})
public interface DesignGuidanceObjectInfoStorage<T extends DesignGuidanceObjectInfo> extends SpringDao<T, Long> {

  Optional<T> getObjectInfoForDesignGuidance(String objectUuid, Long typeId);

}
