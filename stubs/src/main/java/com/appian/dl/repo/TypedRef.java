// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.repo;

/** Reference to a replicated object: its type, id and uuid. */
public interface TypedRef<T, ID> {
  T getType();

  String getUuid();
}
