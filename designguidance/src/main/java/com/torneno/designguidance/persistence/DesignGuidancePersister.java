/*
 * Extends the replicator Persister with Long keys and ids, adding per-value accessors for type id,
 * uuid, id and role map.
 */
package com.torneno.designguidance.persistence;

import com.appian.dl.replicator.Persister;

public interface DesignGuidancePersister<V> extends Persister<Long, V, Long> {

  Long getTypeId(V value);

  String getUuid(V value);

  boolean shouldProcess(V value);

  Long getId(V value);

  Object getRoleMap(V value);

}
