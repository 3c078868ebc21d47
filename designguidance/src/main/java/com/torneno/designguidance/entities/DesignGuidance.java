/*
 * Describes one design guidance entry attached to an object. The entry is identified by object
 * type id, object uuid and a guidance key, and carries dismissed, deactivated, hidden and
 * initial-load flags, an instance count, a priority and a severity. T is the typed form of the
 * metadata and K the object info the entry belongs to. That object info holds its entries through
 * getDesignGuidances, so the two types point at each other.
 */
package com.torneno.designguidance.entities;

public interface DesignGuidance<T, K extends DesignGuidanceObjectInfo> {

  enum GuidanceType {
    RECOMMENDATION,
    SECURITY
  }

  String getObjectQName();

  Long getId();

  String getObjectUuid();

  String getDesignGuidanceKey();

  Long getObjectTypeId();

  String getMetaData();

  T getMetaDataValue();

  boolean isDismissed();

  boolean isDeactivated();
  
  boolean isFromInitialLoad();

  int getInstanceCount();

  boolean isHidden();

  GuidanceType getGuidanceType();

  K getObjectInfo();

  int getPriority();

  RecommendationSeverity getRecommendationSeverity();

  String[] getMessageParameters();

  void setId(Long id);

  void setObjectUuid(String objectUuid);

  void setDesignGuidanceKey(String designGuidanceKey);

  void setObjectTypeId(Long objectTypeId);

  void setMetaData(String metaData);

  /**
   * Overloads the String setter above with the typed T form; the getters follow the same split,
   * with getMetaData for the string and getMetaDataValue for T.
   */
  void setMetaData(T metaData);

  void setDismissed(boolean dismissed);

  void setDeactivated(boolean deactivated);
  
  void setFromInitialLoad(boolean fromInitialLoad);

  void setInstanceCount(int instanceCount);

  void setHidden(boolean hidden);

  void setGuidanceType(GuidanceType guidanceType);
  
  void setMessageParameters(String[] messageParameters);

  void setObjectInfo(K objectInfo);

  void setPriority(int priority);

  void setRecommendationSeverity(RecommendationSeverity recommendationSeverity);

  TypeIdAndUuidPair getTypeIdAndUuidPair();
}
