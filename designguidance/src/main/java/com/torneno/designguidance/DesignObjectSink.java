package com.torneno.designguidance;

import com.appian.dl.replicator.Sink;

/**
 * A sink is enabled unless an implementation overrides isEnabled.
 */
public interface DesignObjectSink extends Sink {
    /**
     * Returns whether the Sink is enabled.
     * @return true if the sink is enabled.
     */
    default boolean isEnabled() {
        return true;
    };
}
