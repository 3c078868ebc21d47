/*
 * Outcome flag carried by a result summary: SUCCESS or ERROR.
 */
package com.torneno.designguidance.evaluation;

public enum SummaryStatus {
  SUCCESS,
  ERROR;
}
