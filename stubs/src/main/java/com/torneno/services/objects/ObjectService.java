// Stand-in for the host platform's design-object service, which is not available here.
package com.torneno.services.objects;

import java.util.Optional;

/** What the host knows of its design objects: their name, last change and who may see them. */
public interface ObjectService {

  /** The object with this uuid and type id, if the host has it. */
  Optional<DesignObject> find(String uuid, Long typeId);

  /** Whether the current user holds any role on the object; false for an unknown object. */
  boolean canView(String uuid, Long typeId);

  final class DesignObject {
    private final String name;
    private final Long modifierId;
    private final Long modifiedAt;

    public DesignObject(String name, Long modifierId, Long modifiedAt) {
      this.name = name;
      this.modifierId = modifierId;
      this.modifiedAt = modifiedAt;
    }

    public String getName() {
      return name;
    }

    /** Id of the user who last modified the object. */
    public Long getModifierId() {
      return modifierId;
    }

    /** Epoch millis of the last modification. */
    public Long getModifiedAt() {
      return modifiedAt;
    }

    @Override
    public String toString() {
      return "DesignObject{name=" + name + ", modifierId=" + modifierId + ", modifiedAt=" + modifiedAt + "}";
    }
  }
}
