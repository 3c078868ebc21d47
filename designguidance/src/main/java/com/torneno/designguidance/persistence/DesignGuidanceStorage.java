package com.torneno.designguidance.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStats;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * K is the object info entity, V the type id and uuid pair, and M the paging info type. The
 * type-level role list is empty. Methods without their own annotation, such as the stats queries
 * and deleteAllGuidanceForObjectTypes, keep only that list.
 */
@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface DesignGuidanceStorage<
    T extends DesignGuidance,
    K extends DesignGuidanceObjectInfo,
    V extends TypeIdAndUuidPair,
    M> extends SpringDao<T, Long> {

  // Has no method-level role, so only the empty type-level list with the sysadmin allowance
  // applies.
  void deleteAllGuidanceForObjectTypes(Set<Long> typeIds);

  /*
   Recommendations / Security Warnings
   These methods are for fetching all of the guidance in one SQL query
  */

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  ImmutableList<T> getDesignGuidanceRecommendations(final Long typeId, final String uuid);

  // Single-key lookups for one object: a recommendation key here, and a security warning key in
  // the next method.
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  T getDesignGuidanceRecommendation(final Long typeId, final String uuid, final String recommendationKey);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  T getDesignGuidanceSecurityWarning(final Long typeId, final String uuid, final String securityWarningKey);

  /**
   * Retrieve both the recommendation and security warning guidance based on a list of object id and type pairs.
   * This is separate from the Object Info as the object info is not replicated when the user has DESIGNER.
   */
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  ImmutableList<T> getDesignGuidanceRecommendations(List<V> typeIdAndUuidPairs);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  ImmutableList<T> getDesignGuidanceSecurityWarnings(List<V> typeIdAndUuidPairs);

  /**
   * This method is to support getting the count of objects with security warnings in appian-standard-auditor
   * There is an indirect check: appian-standard-auditor requires DESIGNER to be read from the root table, and deeper
   * tables require DESIGNER or QUICK_APP_CREATOR. So we only need to check for DESIGNER here. Security Warnings are
   * also blocked for non-designers which is an additional guardrail.
   * @return Number of objects with security warnings
   */
  @RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
  int getObjectCountsWithSecurityWarnings(List<V> typeIdAndUuidPairs);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  ImmutableList<T> getDesignGuidances(Long typeId, String uuid);

  // Applies the single isDismissed value to the keys in constraintViolations for the object named
  // by uuid and typeId.
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void updateDismissed(String uuid, Long typeId, Set<String> constraintViolations, boolean isDismissed);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void deactivate(Set<Long> entriesToDeactivate);

  // The three stats queries carry no method-level role, so only the type-level annotation applies.
  DesignGuidanceMetricsStats queryForStats();

  List<DesignGuidanceFindingMetricsStats> queryForFindingStats();

  List<DesignGuidanceObjectTypeMetricsStats> queryForObjectTypeStats();

  // filterToAccessibleObjects takes the fetched K list and returns the list to use.
  // ObjectInfoQueryCriteria is passed without a type argument.
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  DesignGuidanceObjectInfoResult<K> getDesignGuidanceObjectInfo(ObjectInfoQueryCriteria queryCriteria, Function<List<K>, List<K>> filterToAccessibleObjects,  M pagingInfo);

  List<V> getAllRecommendationsTypeIdAndUuidPairsWithNoObjectInfo();

  // Takes the base DesignGuidanceObjectInfo rather than K, and has no method-level role.
  void bulkUpdateDesignGuidanceObjectInfo(DesignGuidanceObjectInfo dgoi);



  // CRUD operations with applied role checks
  @Override
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  Long create(final T entry);

  // These overrides restate SpringDao methods only to attach the DESIGNER and QUICK_APP_CREATOR
  // role list.
  @Override
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  T get(final Long id);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  List<T> get(final Set<Long> ids);

  @Override
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void update(final T entry);

  @Override
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void delete(final Long id);

  // Carries no @Override, but lists the same roles as delete(Long).
  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void delete(final Set<Long> ids);

  @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
  void flush();
}
