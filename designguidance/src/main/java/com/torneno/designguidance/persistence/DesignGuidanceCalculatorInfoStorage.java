/*
 * Declares a storage contract for calculator info entities with String ids. It adds a getAll
 * listing to the inherited SpringDao operations.
 */
package com.torneno.designguidance.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.designguidance.entities.DesignGuidanceCalculatorInfo;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface DesignGuidanceCalculatorInfoStorage<T extends DesignGuidanceCalculatorInfo> extends SpringDao<T, String> {

  // Returns the entries as a List; the shown code sets no order or filter.
  List<T> getAll();

}
