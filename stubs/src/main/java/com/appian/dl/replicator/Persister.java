// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

import java.util.List;
import java.util.Set;

/** Writes replicated values of one kind into a sink's store. T is the type key, V the value, ID the object id. */
public interface Persister<T, V, ID> {

  UpsertResponse<T, ID> upsert(List<TxnIdAndValue<V>> txnIdAndValues, ReplicationAction action);

  UpsertAsyncResponse<T, ID> upsertAsync(List<TxnIdAndValue<V>> txnIdAndValues, ReplicationAction action);

  void delete(List<TxnIdAndTypedRef<T, ID>> ids, ReplicationAction action);

  void deleteDataOfType(Set<Long> types, ReplicationAction action);
}
