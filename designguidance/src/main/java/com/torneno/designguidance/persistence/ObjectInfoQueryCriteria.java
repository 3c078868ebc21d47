/*
 * Carries the filters, name search text, sort list and package-scoping flags for an object info
 * query as a mutable bean. Callers fill it through setters and then pass it to
 * DesignGuidanceStorage.getDesignGuidanceObjectInfo, which takes it without a type argument. Both
 * array fields are copied on set and on get. The sets and the list are held by reference.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.TypeIdAndUuidPair;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * T is only the element type of sortInfoList and has no bound.
 */
public class ObjectInfoQueryCriteria<T> {
  private Set<TypeIdAndUuidPair> objectSelectors;
  private List<T> sortInfoList;
  private String objectNameSearchValue;
  private Long[] selectedTypeIds;
  private String[] selectedRecommendationKeys;
  private Set<Long> modifierIds;
  private Set<TypeIdAndUuidPair> objectsInPackage;
  /**
   * Both flags default to false until their setters are called.
   */
  private boolean onlyShowObjectsInPackage;
  private boolean includedDismissed;

  public Set<TypeIdAndUuidPair> getObjectSelectors() {
    return objectSelectors;
  }

  public List<T> getSortInfoList() {
    return sortInfoList;
  }

  public String getObjectNameSearchValue() {
    return objectNameSearchValue;
  }

  public Long[] getSelectedTypeIds() {
    // Each call returns a new copy, so changing the result leaves the stored array untouched. For
    // example, if {3, 7} is stored, the caller gets a new array holding 3 and 7.
    return (selectedTypeIds == null) ? null : Arrays.copyOf(selectedTypeIds, selectedTypeIds.length);
  }

  public String[] getSelectedRecommendationKeys() {
    return (selectedRecommendationKeys == null) ? null : Arrays.copyOf(selectedRecommendationKeys, selectedRecommendationKeys.length);
  }

  public Set<Long> getModifierIds() {
    return modifierIds;
  }

  public Set<TypeIdAndUuidPair> getObjectsInPackage() {
    return objectsInPackage;
  }

  public boolean isOnlyShowObjectsInPackage() {
    return onlyShowObjectsInPackage;
  }

  public boolean isIncludedDismissed() {
    return includedDismissed;
  }

  public void setObjectSelectors(Set<TypeIdAndUuidPair> objectSelectors) {
    this.objectSelectors = objectSelectors;
  }

  public void setSortInfoList(List<T> sortInfoList) {
    this.sortInfoList = sortInfoList;
  }

  public void setObjectNameSearchValue(String objectNameSearchValue) {
    this.objectNameSearchValue = objectNameSearchValue;
  }

  public void setSelectedTypeIds(Long[] selectedTypeIds) {
    // A null argument clears the field instead of being copied, because Arrays.copyOf throws
    // NullPointerException on a null array.
    if(selectedTypeIds != null) {
      this.selectedTypeIds = Arrays.copyOf(selectedTypeIds, selectedTypeIds.length);
    } else {
      this.selectedTypeIds = null;
    }
  }

  public void setSelectedRecommendationKeys(String[] selectedRecommendationKeys) {
    // Same null handling as setSelectedTypeIds: null clears the field and any other array is
    // copied.
    if(selectedRecommendationKeys != null) {
      this.selectedRecommendationKeys = Arrays.copyOf(selectedRecommendationKeys, selectedRecommendationKeys.length);
    } else {
      this.selectedRecommendationKeys = null;
    }
  }

  public void setModifierIds(Set<Long> modifierIds) {
    this.modifierIds = modifierIds;
  }

  /**
   * Stored by reference, so later changes to the caller's set show through getObjectsInPackage.
   */
  public void setObjectsInPackage(Set<TypeIdAndUuidPair> objectsInPackage) {
    this.objectsInPackage = objectsInPackage;
  }

  public void setOnlyShowObjectsInPackage(boolean onlyShowObjectsInPackage) {
    this.onlyShowObjectsInPackage = onlyShowObjectsInPackage;
  }

  public void setIncludedDismissed(boolean includedDismissed) {
    this.includedDismissed = includedDismissed;
  }
}
