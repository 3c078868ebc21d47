/*
 * Turns the state gathered by the shared DesignGuidanceBuilder into a new DesignGuidanceEntity by
 * copying each builder field onto it through setters. Metadata arrives as a Value and is converted
 * once, when metadataFromValue is called. The constructor is package-private, so only code in this
 * package can create the builder.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.entities.DesignGuidanceEntity;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoEntity;

public class DesignGuidanceBuilderDbImpl extends DesignGuidanceBuilder<DesignGuidanceEntity, DesignGuidanceObjectInfoEntity, Value> {

  DesignGuidanceBuilderDbImpl() { }

  @Override
  public DesignGuidanceBuilder metadataFromValue(Value value) {
    // The conversion happens here rather than in build, so repeated build calls reuse the metadata
    // already converted.
    this.metaData = DesignGuidanceEntity.convertToAppianExpression(value);
    return this;
  }

  @Override
  public DesignGuidanceEntity build() {
    DesignGuidanceEntity guidance = new DesignGuidanceEntity();
    guidance.setObjectUuid(objectUuid);
    guidance.setObjectTypeId(objectTypeId);
    guidance.setDesignGuidanceKey(designGuidanceKey);
    guidance.setMetaData(metaData);
    guidance.setDismissed(dismissed);
    guidance.setDeactivated(deactivated);
    guidance.setFromInitialLoad(fromInitialLoad);
    guidance.setInstanceCount(instanceCount);
    guidance.setHidden(hidden);
    guidance.setGuidanceType(guidanceType);
    guidance.setMessageParameters(messageParameters);
    guidance.setObjectInfo((DesignGuidanceObjectInfoEntity) designGuidanceObjectInfo);
    guidance.setRecommendationSeverity(recommendationSeverity);
    return guidance;
  }
}
