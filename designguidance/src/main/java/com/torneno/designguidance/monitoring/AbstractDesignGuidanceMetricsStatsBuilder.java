/*
 * Gathers thirteen integer counts through chained setters, then build() asks the subclass for a
 * bean via createBean() and copies every count into it with setFields. The self type T lets each
 * setter return the concrete subclass, so that subclass's own setters can follow base ones in one
 * chain. Counts never set stay 0. The builder keeps its values after build(), so calling build()
 * again fills another bean with the same counts.
 */
package com.torneno.designguidance.monitoring;

/**
 * A builder for {@link DesignGuidanceMetricsStats}
 */
public abstract class AbstractDesignGuidanceMetricsStatsBuilder<B extends DesignGuidanceMetricsStats, T extends AbstractDesignGuidanceMetricsStatsBuilder<B,T>> {
  private int totalGuidanceCount;
  private int activeGuidanceCount;
  private int activeSecurityWarningsCount;
  private int activeRecommendationsCount;
  private int totalObjectsRecommendationsCount;
  private int dismissedGuidanceCount;
  private int migratedGuidanceCount;
  private int totalObjectCount;
  private int activeObjectCount;
  private int dismissedObjectCount;
  private int activeAndDismisedObjectCount;
  private int activeObjectSecurityWarningsCount;
  private int activeObjectRecommendationsCount;

  public T totalGuidanceCount(int totalGuidanceCount) {
    this.totalGuidanceCount = totalGuidanceCount;
    // Returns getThis() rather than this so the chained call keeps the static type T.
    return getThis();
  }

  public T activeGuidanceCount(int activeGuidanceCount) {
    this.activeGuidanceCount = activeGuidanceCount;
    return getThis();
  }

  public T dismissedGuidanceCount(int dismissedGuidanceCount) {
    this.dismissedGuidanceCount = dismissedGuidanceCount;
    return getThis();
  }

  public T migratedGuidanceCount(int migratedGuidanceCount) {
    this.migratedGuidanceCount = migratedGuidanceCount;
    return getThis();
  }

  public T totalObjectCount(int totalObjectCount) {
    this.totalObjectCount = totalObjectCount;
    return getThis();
  }

  public T activeObjectCount(int activeObjectCount) {
    this.activeObjectCount = activeObjectCount;
    return getThis();
  }
  
  public T activeSecurityWarningsCount(int activeSecurityWarningsCount) {
    this.activeSecurityWarningsCount = activeSecurityWarningsCount;
    return getThis();
  }

  public T dismissedObjectCount(int dismissedObjectCount) {
    this.dismissedObjectCount = dismissedObjectCount;
    return getThis();
  }

  public T activeAndDismisedObjectCount(int activeAndDismisedObjectCount) {
    this.activeAndDismisedObjectCount = activeAndDismisedObjectCount;
    return getThis();
  }
  
  public T activeRecommendationsCount(int activeRecommendationsCount) {
    this.activeRecommendationsCount = activeRecommendationsCount;
    return getThis();
  }

  public T activeObjectSecurityWarningsCount(int activeObjectSecurityWarningsCount) {
    this.activeObjectSecurityWarningsCount = activeObjectSecurityWarningsCount;
    return getThis();
  }

  public T activeObjectRecommendationsCount(int activeObjectRecommendationsCount) {
    this.activeObjectRecommendationsCount = activeObjectRecommendationsCount;
    return getThis();
  }

  /**
   * The parameter name lacks the plural "s", but it fills totalObjectsRecommendationsCount, which
   * setFields passes to setTotalObjectRecommendationsCount.
   */
  public T totalObjectsRecommendationsCount(int totalObjectRecommendationsCount) {
    this.totalObjectsRecommendationsCount = totalObjectRecommendationsCount;
    return getThis();
  }

  /**
   * Creation and copying are split, so a subclass can override setFields, call super.setFields,
   * and then copy its own extra fields.
   */
  public B build() {
    B bean = createBean();
    setFields(bean);
    return bean;
  }

  /**
   * Copies values without checks, so inconsistent counts, such as 5 active against a total of 3,
   * reach the bean unchanged.
   */
  public void setFields(B bean) {
    bean.setTotalGuidanceCount(totalGuidanceCount);
    bean.setActiveGuidanceCount(activeGuidanceCount);
    bean.setDismissedGuidanceCount(dismissedGuidanceCount);
    bean.setMigratedGuidanceCount(migratedGuidanceCount);
    bean.setTotalObjectCount(totalObjectCount);
    bean.setActiveObjectCount(activeObjectCount);
    bean.setDismissedObjectCount(dismissedObjectCount);
    bean.setActiveAndDismisedObjectCount(activeAndDismisedObjectCount);
    bean.setActiveSecurityWarningsCount(activeSecurityWarningsCount);
    bean.setActiveRecommendationsCount(activeRecommendationsCount);
    bean.setTotalObjectRecommendationsCount(totalObjectsRecommendationsCount);
    bean.setActiveObjectSecurityWarningsCount(activeObjectSecurityWarningsCount);
    bean.setActiveObjectRecommendationsCount(activeObjectRecommendationsCount);
  }

  /**
   * Return a reference to this builder, so that subclasses can chain the setter methods.
   *
   * @return a reference to myself.
   */
  public abstract T getThis();
  /**
   * build() writes all counts into whatever this returns, so returning a shared instance would let
   * a later build overwrite an earlier bean.
   */
  public abstract B createBean();
}
