// Stand-in for the host platform's DAO contract, which is not available here.
package com.torneno.common.persistence;

/** Basic data access for one entity type T with identifier type ID. */
public interface SpringDao<T, ID> {

  /** Stores a new entity and returns its identifier. */
  ID create(T entity);

  /** The entity with this identifier, or null. */
  T get(ID id);

  void update(T entity);

  void delete(ID id);

  void deleteAll();

  long count();
}
