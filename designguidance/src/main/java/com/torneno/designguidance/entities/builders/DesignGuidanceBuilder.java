/*
 * Collects the fields of a design guidance entry through chained setters and leaves build and
 * metadataFromValue to subclasses, which create the concrete T. T is the entry type, K its object
 * info and V the typed metadata value. The setters are final, so every subclass shares the same
 * field handling. Each setter returns this as a raw DesignGuidanceBuilder, so a chained build()
 * call returns a raw DesignGuidance rather than T.
 */
package com.torneno.designguidance.entities.builders;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.RecommendationSeverity;

import java.util.Arrays;

public abstract class DesignGuidanceBuilder<T extends DesignGuidance, K extends DesignGuidanceObjectInfo, V> {

  protected String objectUuid;
  protected String designGuidanceKey;
  protected Long objectTypeId;
  protected String metaData;
  protected boolean dismissed;
  protected boolean deactivated;
  protected boolean fromInitialLoad;
  protected int instanceCount;
  protected boolean hidden;
  /**
   * Defaults to RECOMMENDATION when guidanceType is never called; unset booleans stay false,
   * instanceCount stays 0 and object fields stay null.
   */
  protected DesignGuidance.GuidanceType guidanceType = DesignGuidance.GuidanceType.RECOMMENDATION;
  protected String[] messageParameters;
  protected K designGuidanceObjectInfo;
  /**
   * Defaults to MEDIUM, whose priority value is 0, when no severity is given.
   */
  protected RecommendationSeverity recommendationSeverity = RecommendationSeverity.MEDIUM;

  public final DesignGuidanceBuilder objectUuid(String objectUuid) {
    this.objectUuid = objectUuid;
    return this;
  }

  public final DesignGuidanceBuilder designGuidanceKey(String designGuidanceKey) {
    this.designGuidanceKey = designGuidanceKey;
    return this;
  }

  public final DesignGuidanceBuilder objectTypeId(Long objectTypeId) {
    this.objectTypeId = objectTypeId;
    return this;
  }

  public final DesignGuidanceBuilder dismissed(boolean dismissed) {
    this.dismissed = dismissed;
    return this;
  }

  public final DesignGuidanceBuilder deactivated(boolean deactivated) {
    this.deactivated = deactivated;
    return this;
  }

  public final DesignGuidanceBuilder fromInitialLoad(boolean fromInitialLoad) {
    this.fromInitialLoad = fromInitialLoad;
    return this;
  }

  public final DesignGuidanceBuilder instanceCount(int instanceCount) {
    this.instanceCount = instanceCount;
    return this;
  }

  public final DesignGuidanceBuilder hidden(boolean hidden) {
    this.hidden = hidden;
    return this;
  }

  public final DesignGuidanceBuilder guidanceType(DesignGuidance.GuidanceType guidanceType) {
    this.guidanceType = guidanceType;
    return this;
  }

  /**
   * The array is copied, so later changes to the caller's array do not alter this builder's copy;
   * a null argument leaves any earlier value in place rather than clearing it.
   */
  public final DesignGuidanceBuilder messageParameters(String[] messageParameters) {
    if (messageParameters != null) {
      this.messageParameters = Arrays.copyOf(messageParameters, messageParameters.length);
    }
    return this;
  }

  public final DesignGuidanceBuilder designGuidanceObjectInfo(K designGuidanceObjectInfo) {
    this.designGuidanceObjectInfo = designGuidanceObjectInfo;
    return this;
  }

  public final DesignGuidanceBuilder recommendationSeverity(RecommendationSeverity recommendationSeverity) {
    this.recommendationSeverity = recommendationSeverity;
    return this;
  }

  public final DesignGuidanceBuilder metadata(String metaData) {
    this.metaData = metaData;
    return this;
  }

  /*
    Sets the metadata from its value; implementations handle the conversion to the stored string.
   */
  public abstract DesignGuidanceBuilder metadataFromValue(V metadataValue);

  /**
   * Implemented by subclasses, which read the protected fields gathered above to create T.
   */
  public abstract T build();

}
