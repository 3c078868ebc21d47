/*
 * Tests how ExpressionRulePersister keeps stored guidance and its object-info rows current,
 * including partial failures, deletes and the dismissal reaction. One Spring context is shared by
 * every test, so each test works on its own uuids (u1 to u7) and TXN_IDS keeps transaction ids
 * rising across the tests. The upsert helper first registers each rule with the in-memory
 * design-object service, where the persister looks up name and modifier, and then passes the rules
 * to the persister. The stored helper condenses an object's guidance into short strings, so each
 * state check is a single map comparison.
 */
package com.torneno.designguidance.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.dl.replicator.ReplicationAction;
import com.appian.dl.replicator.TxnIdAndTypedRef;
import com.appian.dl.replicator.TxnIdAndValue;
import com.appian.dl.repo.TypedRefImpl;
import com.torneno.core.expr.portable.Type;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.services.objects.InMemoryObjectService;
import com.torneno.services.objects.ObjectService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Stored guidance kept current by the example host's persister, and dismissal by reaction. */
class GuidancePersistenceTest {
  private static final Long RULE = Type.CONTENT_FREEFORM_RULE.getTypeId();
  /**
   * The body is the literal 2, so local!a is unused: one instance.
   */
  private static final String ONE_UNUSED = "a!localVariables(local!a: 1, 2)";
  /**
   * local!a and local!b are both unused: two instances.
   */
  private static final String TWO_UNUSED = "a!localVariables(local!a: 1, local!b: 2, 3)";
  /**
   * A rule with an administrator gets no noAdministrators warning, while rules with empty roles
   * get one, as the first test shows.
   */
  private static final Map<String, List<String>> ADMINISTERED = Map.of("administrator", List.of("admin"));
  /**
   * Static and shared by all tests, so every upsert and delete gets a new, larger transaction id.
   */
  private static final AtomicLong TXN_IDS = new AtomicLong();

  private static AnnotationConfigApplicationContext context;
  private static ExpressionRulePersister persister;
  private static DesignGuidanceService<?> service;
  private static DesignGuidanceObjectInfoHelperService objectInfos;
  private static InMemoryObjectService objects;

  /**
   * Built once for the class, and JUnit does not fix the order of tests, so no test may depend on
   * another test's uuids.
   */
  @BeforeAll
  static void start() {
    context = ExampleHost.createContext();
    persister = context.getBean(ExpressionRulePersister.class);
    service = context.getBean(DesignGuidanceService.class);
    objectInfos = context.getBean(DesignGuidanceObjectInfoHelperService.class);
    objects = context.getBean(InMemoryObjectService.class);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  private static ExpressionRule rule(String uuid, String definition, Map<String, List<String>> roles) {
    return new ExpressionRule(RULE, 1L, uuid, "Rule " + uuid, 5L, definition, roles);
  }

  /** Registers the rules with the design-object service as the host does, then upserts them; gives the response. */
  private static String upsert(ReplicationAction action, ExpressionRule... rules) {
    for (ExpressionRule rule : rules) {
      // The name and modifier registered here are what the object-info row copies, as the
      // assertions on getObjectName and getModifier check.
      objects.register(rule.uuid(), rule.typeId(), new ObjectService.DesignObject(rule.name(), rule.modifierId(), 100L), Map.of());
    }
    // The tests read the response only through its toString, matching substrings such as
    // "successful=2" and "failures={".
    return persister.upsert(Arrays.stream(rules).map(rule -> new TxnIdAndValue<>(TXN_IDS.incrementAndGet(), rule)).toList(), action).toString();
  }

  private static void delete(Long typeId, String uuid, ReplicationAction action) {
    // The reference carries only the type and uuid; its id is null.
    persister.delete(List.of(new TxnIdAndTypedRef<>(TXN_IDS.incrementAndGet(), new TypedRefImpl<>(typeId, null, uuid))), action);
  }

  /** Stored guidance of an object: last part of the key -> "instances dismissed? deactivated?". */
  private static Map<String, String> stored(Long typeId, String uuid) {
    // For example, key "...expressions.unusedLocalVariables" with count 1, dismissed and active,
    // becomes the entry unusedLocalVariables -> "1 dismissed".
    Map<String, String> out = new TreeMap<>();
    for (DesignGuidance guidance : service.getDesignGuidances(typeId, uuid)) {
      String key = guidance.getDesignGuidanceKey();
      out.put(key.substring(key.lastIndexOf('.') + 1), guidance.getInstanceCount() + (guidance.isDismissed() ? " dismissed" : "")
          + (guidance.isDeactivated() ? " deactivated" : ""));
    }
    return out;
  }

  private static Set<Long> ids(String uuid) {
    // Comparing id sets shows whether rows were updated in place or deleted and created again.
    return Set.copyOf(service.getDesignGuidances(RULE, uuid).stream().map(DesignGuidance::getId).toList());
  }

  private static String fullKey(String uuid, String lastPart) {
    // Throws if the object has no stored key ending in ".lastPart".
    return service.getDesignGuidances(RULE, uuid).stream().map(DesignGuidance::getDesignGuidanceKey)
        .filter(key -> key.endsWith("." + lastPart)).findFirst().orElseThrow();
  }

  @Test
  void upsertCreatesKeepsAndUndismissesGuidance() {
    // Empty roles add the noAdministrators warning to the unused-local guidance, so two rows are
    // written.
    String created = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u1", ONE_UNUSED, Map.of()));
    assertTrue(created.contains("successful=2"), created);
    assertEquals(Map.of("unusedLocalVariables", "1", "noAdministrators", "1"), stored(RULE, "u1"));

    // the same rule again changes nothing: no write, same rows
    Set<Long> ids = ids("u1");
    String unchanged = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u1", ONE_UNUSED, Map.of()));
    // Identical guidance leads to no write at all.
    assertTrue(unchanged.contains("successful=0"), unchanged);
    assertEquals(ids, ids("u1"));

    // a dismissal survives while the instance count stays, and ends when it grows
    service.updateDismissed("u1", RULE, Set.of(fullKey("u1", "unusedLocalVariables")), true);
    upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u1", ONE_UNUSED, Map.of()));
    assertEquals("1 dismissed", stored(RULE, "u1").get("unusedLocalVariables"));
    // The count rises from 1 to 2, so only that row is written, its dismissal is cleared, and its
    // id stays the same.
    String grown = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u1", TWO_UNUSED, Map.of()));
    assertTrue(grown.contains("successful=1"), grown);
    assertEquals(Map.of("unusedLocalVariables", "2", "noAdministrators", "1"), stored(RULE, "u1"));
    assertEquals(ids, ids("u1"));
  }

  @Test
  void objectInfoFollowsTheGuidanceAndUnfoundGuidanceIsResolved() {
    upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u2", ONE_UNUSED, Map.of()));
    DesignGuidanceObjectInfo info = objectInfos.getDesignGuidanceObjectInfo("u2", RULE).orElseThrow();
    assertEquals("Rule u2", info.getObjectName());
    assertEquals(5L, info.getModifier());

    // renamed by another user: the row is refreshed from the design-object service
    String result = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, new ExpressionRule(RULE, 1L, "u2", "Renamed", 6L, ONE_UNUSED, ADMINISTERED));
    assertTrue(result.contains("successful=1"), result);
    assertEquals(Map.of("unusedLocalVariables", "1"), stored(RULE, "u2"));
    info = objectInfos.getDesignGuidanceObjectInfo("u2", RULE).orElseThrow();
    assertEquals("Renamed", info.getObjectName());
    assertEquals(6L, info.getModifier());
    // a second writer creating the row gets the existing one
    assertEquals(info.getId(), objectInfos.createWithConstraintHandling("u2", RULE).getId());

    // nothing found any more: the guidance is resolved and the row removed
    result = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u2", "2", ADMINISTERED));
    assertTrue(result.contains("successful=1"), result);
    assertEquals(Map.of(), stored(RULE, "u2"));
    assertEquals(Optional.empty(), objectInfos.getDesignGuidanceObjectInfo("u2", RULE));

    // an object without guidance gets no row
    upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u3", "2", ADMINISTERED));
    assertEquals(Optional.empty(), objectInfos.getDesignGuidanceObjectInfo("u3", RULE));
  }

  @Test
  void failingObjectIsReportedWhileTheOthersAreStored() {
    // The null-uuid rule in the middle fails alone; it is listed in failures while the other two
    // rules are stored.
    String result = upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u4", ONE_UNUSED, ADMINISTERED),
        rule(null, ONE_UNUSED, ADMINISTERED), rule("u5", ONE_UNUSED, ADMINISTERED));
    assertTrue(result.contains("successful=2"), result);
    assertTrue(result.contains("failures={TxnIdAndTypedRef"), result);
    assertEquals(Map.of("unusedLocalVariables", "1"), stored(RULE, "u4"));
    assertEquals(Map.of("unusedLocalVariables", "1"), stored(RULE, "u5"));
  }

  @Test
  void deleteRemovesGuidanceButDeactivatesDataTypeGuidance() {
    upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u6", ONE_UNUSED, Map.of()));
    // deletes that come as synchronous updates are left for the incremental replication
    delete(RULE, "u6", ReplicationAction.SYNCHRONOUS_UPDATE);
    // Both rows of u6 are still there after the synchronous delete.
    assertEquals(2, stored(RULE, "u6").size());
    delete(RULE, "u6", ReplicationAction.INCREMENTAL_UPDATE);
    assertEquals(Map.of(), stored(RULE, "u6"));
    assertEquals(Optional.empty(), objectInfos.getDesignGuidanceObjectInfo("u6", RULE));

    Long dataType = Type.DATATYPE.getTypeId();
    // The data-type row is written straight through the persistence helper, bypassing the
    // persister.
    context.getBean(DesignGuidancePersistenceHelper.class).create(service.getDesignGuidanceBuilderFactory().createDesignGuidanceBuilder()
        .objectUuid("t1").objectTypeId(dataType).designGuidanceKey("sysrule.designGuidance.dataType.k").instanceCount(1).build());
    delete(dataType, "t1", ReplicationAction.INCREMENTAL_UPDATE);
    // For a data type the delete keeps the row and marks it deactivated.
    assertEquals(Map.of("k", "1 deactivated"), stored(dataType, "t1"));
  }

  @Test
  void dismissalReactionUpdatesStoredGuidanceAndCreatesMissingDismissedOnes() {
    upsert(ReplicationAction.SYNCHRONOUS_UPDATE, rule("u7", ONE_UNUSED, ADMINISTERED));
    String unused = fullKey("u7", "unusedLocalVariables");
    ExampleHost host = new ExampleHost(context);
    // Three entries: a stored key with a new count of 3, a key that is not stored yet, and a key
    // that is not in the list to dismiss.
    String entries = "{" + entry(unused, 3) + ", " + entry("sysrule.designGuidance.x.missing", 1) + ", "
        + entry("sysrule.designGuidance.x.kept", 1) + "}";
    assertEquals("done", host.execute("react update_guidance_dismissal_create_if_not_exist(" + entries
        + ", {\"" + unused + "\", \"sysrule.designGuidance.x.missing\"})"));
    // The unused row takes count 3 and is dismissed, the missing key is created already dismissed,
    // and the kept entry is neither stored nor created.
    assertEquals(Map.of("unusedLocalVariables", "3 dismissed", "missing", "1 dismissed"), stored(RULE, "u7"));
    // A row created by the reaction gets the recommendation type.
    assertEquals(DesignGuidance.GuidanceType.RECOMMENDATION,
        service.getDesignGuidanceRecommendation(RULE, "u7", "sysrule.designGuidance.x.missing").getGuidanceType());

    // an entry whose key is not to be dismissed is un-dismissed
    assertEquals("done", host.execute("react update_guidance_dismissal_create_if_not_exist({" + entry(unused, 1) + "}, {\"sysrule.designGuidance.x.other\"})"));
    // The dismissal is cleared and the count is set to the entry's 1.
    assertEquals("1", stored(RULE, "u7").get("unusedLocalVariables"));
  }

  private static String entry(String key, int instances) {
    // The uuid is always "u7", so these entries only fit the last test.
    return "type!DesignGuidance(objectUuid: \"u7\", objectTypeId: " + RULE + ", designGuidanceKey: \"" + key
        + "\", instanceCount: " + instances + ")";
  }
}
