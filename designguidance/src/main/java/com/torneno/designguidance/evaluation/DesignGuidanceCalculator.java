package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.PortableTypedValue;

import java.util.Collections;
import java.util.List;

/**
 *
 * @param <T> type of the object design guidance is computed for
 */
public interface DesignGuidanceCalculator<T> {
    DesignGuidanceResultSummary getDesignGuidance(T objectToGetGuidanceFor);
    /**
     * Only calculators that check security override this; all others return no results.
     */
    default List<DesignGuidanceResult> getSecurityGuidance(Object roleMap, PortableTypedValue typedValue) {
        return Collections.emptyList();
    }
    List<String> getKeys();
    Long getVersion();
    /**
     * The provider groups calculators by this value.
     */
    Long getType();
}
