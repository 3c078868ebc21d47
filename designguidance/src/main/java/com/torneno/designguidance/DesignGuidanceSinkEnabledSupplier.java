/*
 * Named Boolean supplier type that the sink asks whether it is enabled.
 */
package com.torneno.designguidance;

import java.util.function.Supplier;

public interface DesignGuidanceSinkEnabledSupplier extends Supplier<Boolean> {};
