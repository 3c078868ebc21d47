// Stand-in for the host platform's design-object service, which is not available here.
package com.torneno.services.objects;

import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the design objects the host registers, with the role each user holds on them. */
public class InMemoryObjectService implements ObjectService {
  private final ServiceContextProvider serviceContextProvider;
  private final Map<String, DesignObject> objects = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();

  public InMemoryObjectService(ServiceContextProvider serviceContextProvider) {
    this.serviceContextProvider = serviceContextProvider;
  }

  /** Adds or replaces an object; userRoles maps a username to the role that user holds on it. */
  public void register(String uuid, Long typeId, DesignObject object, Map<String, String> userRoles) {
    objects.put(key(uuid, typeId), object);
    roles.put(key(uuid, typeId), Map.copyOf(userRoles));
  }

  @Override
  public Optional<DesignObject> find(String uuid, Long typeId) {
    return Optional.ofNullable(objects.get(key(uuid, typeId)));
  }

  @Override
  public boolean canView(String uuid, Long typeId) {
    ServiceContext context = serviceContextProvider.get();
    Map<String, String> userRoles = roles.get(key(uuid, typeId));
    return context != null && userRoles != null && userRoles.containsKey(context.getUsername());
  }

  private static String key(String uuid, Long typeId) {
    return typeId + "/" + uuid;
  }
}
