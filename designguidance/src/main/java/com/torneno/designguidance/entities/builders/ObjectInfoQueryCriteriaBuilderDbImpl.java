/*
 * Copies the filter, sort and search settings collected by the base builder onto a new
 * ObjectInfoQueryCriteria that is parameterised with SortInfo, using one setter per field. The
 * constructor is package-private, so only code in this package can create the builder.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.TypeIdAndUuidPair;
import com.torneno.designguidance.persistence.ObjectInfoQueryCriteria;
import com.torneno.type.cdt.SortInfo;

public class ObjectInfoQueryCriteriaBuilderDbImpl extends ObjectInfoQueryCriteriaBuilder<TypeIdAndUuidPair, SortInfo> {

  ObjectInfoQueryCriteriaBuilderDbImpl() { }

  /**
   * Each field is passed on as it is, with no defaults or checks. Any field the caller never set
   * therefore reaches the criteria with the base builder's initial value.
   */
  public ObjectInfoQueryCriteria build() {
      ObjectInfoQueryCriteria<SortInfo> objectInfoQueryCriteria = new ObjectInfoQueryCriteria<>();
      objectInfoQueryCriteria.setObjectSelectors(this.objectSelectors);
      objectInfoQueryCriteria.setSortInfoList(this.sortInfoList);
      objectInfoQueryCriteria.setObjectNameSearchValue(this.objectNameSearchValue);
      objectInfoQueryCriteria.setSelectedTypeIds(this.selectedTypeIds);
      objectInfoQueryCriteria.setSelectedRecommendationKeys(this.selectedRecommendationKeys);
      objectInfoQueryCriteria.setModifierIds(this.modifierIds);
      objectInfoQueryCriteria.setObjectsInPackage(this.objectsInPackage);
      objectInfoQueryCriteria.setOnlyShowObjectsInPackage(this.onlyShowObjectsInPackage);
      objectInfoQueryCriteria.setIncludedDismissed(this.includedDismissed);
      return objectInfoQueryCriteria;
  }
}
