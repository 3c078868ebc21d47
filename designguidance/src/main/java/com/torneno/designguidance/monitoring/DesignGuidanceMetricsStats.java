/*
 * Holds the thirteen integer counts behind one monitoring row and returns them either by getter or
 * by column. Code in this package fills the counts through setters, eight of them package-private
 * and five public. Readers then call a getter directly, or pass a column constant to
 * getDataForColumn, which switches to the matching getter. The fields are the only state, and they
 * can be set in any order or repeatedly, with the last value winning.
 */
package com.torneno.designguidance.monitoring;

/**
 * Per-column counts for one design guidance monitoring row. Every count is a plain int, so any
 * count that is never set reads as 0.
 */
public class DesignGuidanceMetricsStats {

    /**
     * No setter checks its argument. A negative or inconsistent count, such as an active count
     * above its total, is stored and returned unchanged.
     */
    private int totalGuidanceCount;
    private int activeGuidanceCount;
    private int activeSecurityWarningsCount;
    private int activeRecommendationsCount;
    /**
     * Only the TotalObjectRecommendations getter and setter touch this field. No accessor is named
     * after the field itself.
     */
    private int totalRecommendationsCount;
    private int dismissedGuidanceCount;
    private int migratedGuidanceCount;
    private int totalObjectCount;
    private int activeObjectCount;
    private int activeObjectSecurityWarningsCount;
    private int activeObjectRecommendationsCount;
    private int dismissedObjectCount;
    private int activeAndDismisedObjectCount;

    DesignGuidanceMetricsStats() {
        // Package private constructor to enforce builder usage
    }

    public int getTotalGuidanceCount() {
        return totalGuidanceCount;
    }

    public int getActiveGuidanceCount() {
        return activeGuidanceCount;
    }

    public int getDismissedGuidanceCount() {
        return dismissedGuidanceCount;
    }

    public int getMigratedGuidanceCount() {
        return migratedGuidanceCount;
    }

    public int getTotalObjectCount() {
        return totalObjectCount;
    }

    public int getActiveObjectCount() {
        return activeObjectCount;
    }

    public int getDismissedObjectCount() {
        return dismissedObjectCount;
    }

    public int getActiveAndDismisedObjectCount() {
        return activeAndDismisedObjectCount;
    }

    public int getActiveSecurityWarningsCount() {
        return activeSecurityWarningsCount;
    }

    public int getActiveRecommendationsCount() {
        return activeRecommendationsCount;
    }

    public int getActiveObjectSecurityWarningsCount() {

        return activeObjectSecurityWarningsCount;

    }

    /**
     * Returns totalRecommendationsCount. This is the only getter whose name differs from the field
     * it reads, so renaming either side must keep the pair in step.
     */
    public int getTotalObjectRecommendationsCount() {
        return totalRecommendationsCount;
    }

    public int getActiveObjectRecommendationsCount() {

        return activeObjectRecommendationsCount;

    }

    /**
     * The setters from here through setActiveAndDismisedObjectCount are package-private, so only
     * classes in this package can change these eight counts. The five setters below it are public
     * and can be called from anywhere.
     */
    void setTotalGuidanceCount(int totalGuidanceCount) {
        this.totalGuidanceCount = totalGuidanceCount;
    }

    void setActiveGuidanceCount(int activeGuidanceCount) {
        this.activeGuidanceCount = activeGuidanceCount;
    }

    void setDismissedGuidanceCount(int dismissedGuidanceCount) {
        this.dismissedGuidanceCount = dismissedGuidanceCount;
    }

    void setMigratedGuidanceCount(int migratedGuidanceCount) {
        this.migratedGuidanceCount = migratedGuidanceCount;
    }

    void setTotalObjectCount(int totalObjectCount) {
        this.totalObjectCount = totalObjectCount;
    }

    void setActiveObjectCount(int activeObjectCount) {
        this.activeObjectCount = activeObjectCount;
    }

    void setDismissedObjectCount(int dismissedObjectCount) {
        this.dismissedObjectCount = dismissedObjectCount;
    }

    void setActiveAndDismisedObjectCount(int activeAndDismisedObjectCount) {
        this.activeAndDismisedObjectCount = activeAndDismisedObjectCount;
    }

    /**
     * Each public setter overwrites its count outright, so a caller adding to a running total must
     * read the current value first.
     */
    public void setActiveSecurityWarningsCount(int activeSecurityWarningsCount) {
        this.activeSecurityWarningsCount = activeSecurityWarningsCount;
    }

    public void setActiveRecommendationsCount(int activeRecommendationsCount) {
        this.activeRecommendationsCount = activeRecommendationsCount;
    }

    public void setActiveObjectSecurityWarningsCount(int activeObjectSecurityWarningsCount) {
        this.activeObjectSecurityWarningsCount = activeObjectSecurityWarningsCount;
    }

    public void setActiveObjectRecommendationsCount(int activeObjectRecommendationsCount) {
        this.activeObjectRecommendationsCount = activeObjectRecommendationsCount;
    }

    /**
     * Backs the TOTAL_OBJECT_RECOMMENDATIONS_COUNT column through the field
     * totalRecommendationsCount.
     */
    public void setTotalObjectRecommendationsCount(int totalRecommendationsCount) {
        this.totalRecommendationsCount = totalRecommendationsCount;
    }

    /**
     * Maps a column to its count, boxed as an Integer. OBJECT_TYPE has no case here and falls to
     * the default, so only the subclass can serve it. A new column constant needs its own case, or
     * asking for it throws. A null column throws NullPointerException at the switch.
     */
    public Object getDataForColumn(DesignGuidanceMonitoringColumn column) {
        // Each case assigns data and then breaks, and the default throws, so data is always set
        // before the return.
        Object data;
        switch (column) {
            case TOTAL_GUIDANCE_COUNT:
                // The int from each getter is autoboxed to Integer, so a count that was never set
                // comes back as Integer 0 and not as null.
                data = this.getTotalGuidanceCount();
                break;
            case ACTIVE_GUIDANCE_COUNT:
                data = this.getActiveGuidanceCount();
                break;
            case ACTIVE_SECURITY_WARNINGS_COUNT:
                data = this.getActiveSecurityWarningsCount();
                break;
            case ACTIVE_RECOMMENDATIONS_COUNT:
                data = this.getActiveRecommendationsCount();
                break;
            // This case goes through the renamed getter. For example, after
            // setTotalObjectRecommendationsCount(7), asking for TOTAL_OBJECT_RECOMMENDATIONS_COUNT
            // yields 7.
            case TOTAL_OBJECT_RECOMMENDATIONS_COUNT:
                data = this.getTotalObjectRecommendationsCount();
                break;
            case DISMISSED_GUIDANCE_COUNT:
                data = this.getDismissedGuidanceCount();
                break;
            case MIGRATED_GUIDANCE_COUNT:
                data = this.getMigratedGuidanceCount();
                break;
            case TOTAL_OBJECT_COUNT:
                data = this.getTotalObjectCount();
                break;
            case ACTIVE_OBJECT_COUNT:
                data = this.getActiveObjectCount();
                break;
            case ACTIVE_OBJECT_SECURITY_WARNINGS_COUNT:
                data = this.getActiveObjectSecurityWarningsCount();
                break;
            case ACTIVE_OBJECT_RECOMMENDATIONS_COUNT:
                data = this.getActiveObjectRecommendationsCount();
                break;
            case DISMISSED_OBJECT_COUNT:
                data = this.getDismissedObjectCount();
                break;
            // The constant, getter and field all keep the same spelling, so a search for the
            // column name finds each of them.
            case ACTIVE_AND_DISMISED_OBJECT_COUNT:
                data = this.getActiveAndDismisedObjectCount();
                break;
            default:
                // The column is non-null here, because a null would already have failed at the
                // switch.
                throw new IllegalStateException("There was not match for the column " + column.getColumnName());
        }
        // Every path that reaches this return yields an Integer. Callers receive it typed as
        // Object and must cast or convert it themselves.
        return data;
    }

}
