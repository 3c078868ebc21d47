/*
 * Gathers the filters, sort entries and flags for a query over object info and leaves build to
 * subclasses, which return an ObjectInfoQueryCriteria over sort entries of type V. K identifies
 * objects by type id and uuid, both for selected objects and for objects in a package.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.persistence.ObjectInfoQueryCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ObjectInfoQueryCriteriaBuilder<K extends TypeIdAndUuidPair, V> {

  /**
   * Every collection and array starts empty and both flags start false, so a builder with no calls
   * hands non-null empty values to build; only objectNameSearchValue starts null.
   */
  protected Set<K> objectSelectors = new HashSet<>();
  protected List<V> sortInfoList = new ArrayList<>();
  protected String objectNameSearchValue;
  protected Long[] selectedTypeIds = new Long[0];
  protected String[] selectedRecommendationKeys = new String[0];
  protected Set<Long> modifierIds = new HashSet<>();
  protected Set<K> objectsInPackage = new HashSet<>();
  protected boolean onlyShowObjectsInPackage;
  protected boolean includedDismissed;

  /**
   * The set and list setters keep the caller's collection, not a copy, and accept null, which
   * replaces the empty default.
   */
  public ObjectInfoQueryCriteriaBuilder withObjectSelectors(Set<K> objectSelectors) {
    this.objectSelectors = objectSelectors;
    return this;
  }

  public ObjectInfoQueryCriteriaBuilder withSortInfoList(List<V> sortInfoList) {
    this.sortInfoList = sortInfoList;
    return this;
  }

  public ObjectInfoQueryCriteriaBuilder withObjectNameSearchValue(String objectNameSearchValue) {
    this.objectNameSearchValue = objectNameSearchValue;
    return this;
  }

  /**
   * Copies the array so that later edits by the caller do not change this builder. Null is stored
   * as null, replacing the empty default, so build then sees null rather than a zero-length array.
   */
  public ObjectInfoQueryCriteriaBuilder withSelectedTypeIds(Long[] selectedTypeIds) {
    if (selectedTypeIds != null) {
      this.selectedTypeIds = Arrays.copyOf(selectedTypeIds, selectedTypeIds.length);
    }
    else
    {
      this.selectedTypeIds = null;
    }
    return this;
  }

  /**
   * Uses the same copy and null handling as withSelectedTypeIds.
   */
  public ObjectInfoQueryCriteriaBuilder withSelectedRecommendationKeys(String[] selectedRecommendationKeys) {
    if (selectedRecommendationKeys != null) {
      this.selectedRecommendationKeys = Arrays.copyOf(selectedRecommendationKeys, selectedRecommendationKeys.length);
    }
    else
    {
      this.selectedRecommendationKeys = null;
    }
    return this;
  }

  public ObjectInfoQueryCriteriaBuilder withModifierIds(Set<Long> modifierIds) {
    this.modifierIds = modifierIds;
    return this;
  }

  public ObjectInfoQueryCriteriaBuilder withObjectsInPackage(Set<K> objectsInPackage) {
    this.objectsInPackage = objectsInPackage;
    return this;
  }
  
  public ObjectInfoQueryCriteriaBuilder withOnlyShowObjectsInPackage(boolean onlyShowObjectsInPackage) {
    this.onlyShowObjectsInPackage = onlyShowObjectsInPackage;
    return this;
  }

  public ObjectInfoQueryCriteriaBuilder withIncludedDismissed(boolean includedDismissed){
    this.includedDismissed = includedDismissed;
    return this;
  }

  public abstract ObjectInfoQueryCriteria<V> build();
}
