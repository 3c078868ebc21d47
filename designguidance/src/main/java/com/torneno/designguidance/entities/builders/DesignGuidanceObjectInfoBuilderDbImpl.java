package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidanceEntity;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoEntity;

public class DesignGuidanceObjectInfoBuilderDbImpl extends DesignGuidanceObjectInfoBuilder<DesignGuidanceObjectInfoEntity, DesignGuidanceEntity> {

  DesignGuidanceObjectInfoBuilderDbImpl() { }

  @Override
  public DesignGuidanceObjectInfoEntity build() {
    DesignGuidanceObjectInfoEntity designGuidanceObjectInfo = new DesignGuidanceObjectInfoEntity();
    designGuidanceObjectInfo.setObjectUuid(objectUuid);
    designGuidanceObjectInfo.setObjectTypeId(objectTypeId);
    designGuidanceObjectInfo.setObjectName(objectName);
    designGuidanceObjectInfo.setModifier(modifier);
    designGuidanceObjectInfo.setModifiedAt(modifiedAt);

    // Clearing each id and pointing it back at the new object info makes the guidances persist as
    // new rows owned by it. A null set throws here.
    for (DesignGuidanceEntity designGuidance : designGuidances) {
      designGuidance.setId(null);
      designGuidance.setObjectInfo(designGuidanceObjectInfo);
    }
    designGuidanceObjectInfo.setDesignGuidances(designGuidances);

    return designGuidanceObjectInfo;
  }
}
