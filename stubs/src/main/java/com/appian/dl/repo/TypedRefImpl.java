// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.repo;

import java.util.Objects;

public class TypedRefImpl<T, ID> implements TypedRef<T, ID> {
  private final T type;
  private final ID id;
  private final String uuid;

  public TypedRefImpl(T type, ID id, String uuid) {
    this.type = type;
    this.id = id;
    this.uuid = uuid;
  }

  @Override
  public T getType() {
    return type;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypedRefImpl)) return false;
    TypedRefImpl<?, ?> that = (TypedRefImpl<?, ?>) o;
    return Objects.equals(type, that.type) && Objects.equals(id, that.id) && Objects.equals(uuid, that.uuid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, id, uuid);
  }

  @Override
  public String toString() {
    return "TypedRef{type=" + type + ", id=" + id + ", uuid=" + uuid + "}";
  }
}
