/*
 * Groups guidance calculators by the type id each one reports and hands out the group for a
 * requested design object type. The map is built once through the static factory and never
 * changed, and each lookup returns an immutable copy of one group.
 */
package com.torneno.designguidance.evaluation;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

public class DesignGuidanceCalculatorProvider {

    private final ImmutableMap<Long, List<DesignGuidanceCalculator>> typesToDesignGuidanceCalculatorsMap;

    DesignGuidanceCalculatorProvider(ImmutableMap<Long, List<DesignGuidanceCalculator>> typesToDesignGuidanceCalculatorsMap) {
        this.typesToDesignGuidanceCalculatorsMap = typesToDesignGuidanceCalculatorsMap;
    }

    /**
     * An unknown type id yields an empty list rather than null, so callers can iterate without
     * checks.
     */
    public ImmutableList<DesignGuidanceCalculator> get(final Long designObjectTypeId) {
        return ImmutableList.copyOf(
                typesToDesignGuidanceCalculatorsMap.getOrDefault(designObjectTypeId, Lists.newArrayList())
        );
    }

    public ImmutableMap<Long, List<DesignGuidanceCalculator>> getAllCalculatorsMap() {
        return typesToDesignGuidanceCalculatorsMap;
    }

    /**
     * Calculators keep their list order within a group. For example, A (type 5), B (type 7) and C
     * (type 5) give {5: [A, C], 7: [B]}. groupingBy throws if any calculator's getType returns
     * null.
     */
    static DesignGuidanceCalculatorProvider getDesignGuidanceCalculators(List<DesignGuidanceCalculator> designGuidanceCalculators) {
        return new DesignGuidanceCalculatorProvider(
                ImmutableMap.copyOf(
                        designGuidanceCalculators.stream().collect(Collectors.groupingBy(DesignGuidanceCalculator::getType))
                )
        );
    }
}
