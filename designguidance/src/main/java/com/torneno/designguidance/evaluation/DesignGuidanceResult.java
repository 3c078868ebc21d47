package com.torneno.designguidance.evaluation;

import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Result of an evaluation against a single guidance key.
 */
public class DesignGuidanceResult<T> {
  private boolean hasGuidance;
  private T details;
  private int instanceCount;
  private String key;
  private boolean hidden;
  private DesignGuidance.GuidanceType guidanceType;
  /**
   * Stays null until setMessageParameters or addMessageParameter is called. getMessageParameters
   * gives an empty array until then.
   */
  private ArrayList<String> messageParameters;
  private RecommendationSeverity recommendationSeverity;

  /**
   * Package-private, so only code in this package creates results. Every field starts at its
   * default: false, null or 0.
   */
  DesignGuidanceResult() {
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
              .add("hasGuidance", hasGuidance)
              .add("details", details)
              .add("instanceCount", instanceCount)
              .add("key", key)
              .add("hidden", hidden)
              .add("guidanceType", guidanceType)
              .add("messageParameters", messageParameters)
              .add("recommendationSeverity", recommendationSeverity)
              .toString();
  }

@Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // getClass compares erased classes, so the type argument T takes no part in equality.
    DesignGuidanceResult that = (DesignGuidanceResult) o;
    // Uses the same eight fields as hashCode; keep the two in step. The parameter lists compare
    // element by element in order.
    return hasGuidance == that.hasGuidance &&
            instanceCount == that.instanceCount &&
            hidden == that.hidden &&
            Objects.equal(details, that.details) &&
            Objects.equal(key, that.key) &&
            guidanceType == that.guidanceType &&
            Objects.equal(messageParameters, that.messageParameters) &&
            recommendationSeverity == that.recommendationSeverity;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
            hasGuidance,
            details,
            instanceCount,
            key,
            hidden,
            guidanceType,
            messageParameters,
            recommendationSeverity);
  }

  /**
   * True if guidance was found, meaning the result should be stored in the database.
   * False if the object evaluated had no guidance associated with it.
   *
   * @return True if found, otherwise false.
   */
  public boolean wasFound() {
    return hasGuidance;
  }

  /**
   * The object that describes the details of the triggered guidance.
   * @return The object that describes the details of the triggered guidance.
   */
  public T getDetails() {
    return details;
  }

  public int getInstanceCount() {
    return instanceCount;
  }

  /**
   * The key of the guidance that was reported.
   * @return The key of the guidance that was reported.
   */
  public String getKey() {
    return key;
  }

  public boolean getHidden() {
    return hidden;
  }

  public DesignGuidance.GuidanceType getGuidanceType() {
    return guidanceType;
  }

  public String[] getMessageParameters() {
    // Returns a new array on each call, so callers cannot change the stored list through it.
    return messageParameters == null ? new String[0] : messageParameters.toArray(new String[messageParameters.size()]);
  }

  public void setHasGuidance(boolean hasGuidance) {
    this.hasGuidance = hasGuidance;
  }

  public void setDetails(T details) {
    this.details = details;
  }

  public void setInstanceCount(int instanceCount) {
    this.instanceCount = instanceCount;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void setGuidanceType(DesignGuidance.GuidanceType guidanceType) {
    this.guidanceType = guidanceType;
  }

  public void setMessageParameters(String[] messageParameters) {
    // Copies the array into a growable list. Later changes to the caller's array do not reach this
    // result, and addMessageParameter can still append. A null array throws NullPointerException.
    this.messageParameters = new ArrayList<>(Arrays.asList(messageParameters));
  }

  public void addMessageParameter(String messageParameter) {
    // Creates the list on first use, so parameters can be appended without an earlier
    // setMessageParameters call.
    if (messageParameters == null) {
      messageParameters = new ArrayList<>();
    }
    messageParameters.add(messageParameter);
  }

  public RecommendationSeverity getRecommendationSeverity() {
    return recommendationSeverity;
  }

  public void setRecommendationSeverity(RecommendationSeverity recommendationSeverity) {
    this.recommendationSeverity = recommendationSeverity;
  }
}
