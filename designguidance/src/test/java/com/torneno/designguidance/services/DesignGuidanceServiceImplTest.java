/*
 * Tests the design guidance service and its queries through a real Spring context built from the
 * module's persistence config, with an in-memory object service registered as a bean. Each test
 * gets its own H2 database, and the context is closed after the test. Helpers build guidances with
 * an instance count of 1, register objects and their object info, flatten metric rows into arrays
 * of counts, and run the object-info listing with paging and an accessibility filter. The
 * assertions trace known rows through creation, updates, dismissal, per-type deletion, lookups by
 * type and uuid, statistics and the filtered, sorted and paged listing.
 */
package com.torneno.designguidance.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.DesignGuidanceModulePersistenceSpringConfig;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidance.GuidanceType;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.entities.TypeIdAndUuidPairEntity;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilder;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.entities.builders.ObjectInfoQueryCriteriaBuilder;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMonitoringColumn;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStats;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoService;
import com.torneno.services.objects.InMemoryObjectService;
import com.torneno.services.objects.ObjectService;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.PagingInfo;
import com.torneno.type.cdt.SortInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * DesignGuidanceServiceImpl and the DAO queries under the module's persistence config, each test on
 * a fresh H2 database.
 */
class DesignGuidanceServiceImplTest {
  /**
   * Numbers the database names, because DB_CLOSE_DELAY=-1 keeps an in-memory database alive for
   * the JVM; a shared name would carry rows from one test into the next.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();
  /**
   * Two real object type ids, so that type filters and per-type statistics have two types to tell
   * apart.
   */
  private static final Long RULE = Type.CONTENT_FREEFORM_RULE.getTypeId();
  private static final Long IFACE = Type.INTERFACE.getTypeId();
  /**
   * WARNING is stored as a security finding key; COUNT is the listing sort field for the number of
   * recommendations.
   */
  private static final String WARNING = "dg.security.publicWarning.key";
  private static final String COUNT = "numOfRecommendations";

  private AnnotationConfigApplicationContext context;
  private DesignGuidanceService<PagingInfo> service;
  private DesignGuidanceBuilderFactory factory;
  private InMemoryObjectService objects;

  @BeforeEach
  void startContext() {
    context = new AnnotationConfigApplicationContext();
    // The property source is added first so its database URL wins over any other source of the
    // same property.
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
        PersistenceSpringConfig.DB_URL_PROPERTY, "jdbc:h2:mem:dgservice" + DATABASES.incrementAndGet() + ";MODE=MariaDB;DB_CLOSE_DELAY=-1")));
    objects = new InMemoryObjectService(new ServiceContextProvider(new ServiceContext("admin", Locale.ENGLISH)));
    // The object service is registered before refresh so the persistence beans can receive it; the
    // test keeps its own reference to register design objects.
    context.registerBean(ObjectService.class, () -> objects);
    context.register(DesignGuidanceModulePersistenceSpringConfig.class);
    context.refresh();
    service = context.getBean(DesignGuidanceService.class);
    factory = service.getDesignGuidanceBuilderFactory();
  }

  @AfterEach
  void closeContext() {
    context.close();
  }

  private DesignGuidanceBuilder builder(String uuid, Long typeId, String key, GuidanceType type) {
    // Every helper-built guidance has an instance count of 1 unless a test overrides it.
    return factory.createDesignGuidanceBuilder().objectUuid(uuid).objectTypeId(typeId).designGuidanceKey(key)
        .guidanceType(type).instanceCount(1);
  }

  private Long create(DesignGuidanceBuilder builder) {
    return service.create(builder.build());
  }

  private Long rec(String uuid, Long typeId, String key) {
    return create(builder(uuid, typeId, key, GuidanceType.RECOMMENDATION));
  }

  private static List<String> keys(List<DesignGuidance> guidances) {
    // Keys are sorted so the assertions do not depend on the order in which a query returns rows.
    return guidances.stream().map(DesignGuidance::getDesignGuidanceKey).sorted().collect(Collectors.toList());
  }

  @Test
  void createGetUpdateAndDelete() {
    // The metadata map holds a number and an array with embedded quotes, and the parameters hold a
    // colon and an empty string, so the round trip checks that these survive storage unchanged.
    LinkedHashMap<String, Object> details = new LinkedHashMap<>();
    details.put("line", 3);
    details.put("names", new String[] {"a \"quoted\" text", "b"});
    Value metaData = Type.MAP.valueOf(details);
    String[] parameters = {"a:b", "", "12:x"};
    DesignGuidanceBuilder built = builder("A", RULE, "k1", GuidanceType.RECOMMENDATION).metadataFromValue(metaData)
        .messageParameters(parameters).recommendationSeverity(RecommendationSeverity.HIGH).instanceCount(2);
    Long id = create(built);

    DesignGuidance stored = service.get(id);
    assertEquals(metaData, stored.getMetaDataValue());
    assertArrayEquals(parameters, stored.getMessageParameters());
    assertEquals(RecommendationSeverity.HIGH, stored.getRecommendationSeverity());
    assertEquals(2, stored.getInstanceCount());

    // As the persister does: a recomputed guidance with the stored id equals the stored one until a value changes.
    DesignGuidance recomputed = built.build();
    recomputed.setId(id);
    assertEquals(stored, recomputed);
    recomputed.setInstanceCount(5);
    recomputed.setDismissed(true);
    assertFalse(stored.equals(recomputed));
    service.update(recomputed);
    stored = service.get(id);
    assertEquals(5, stored.getInstanceCount());
    assertTrue(stored.isDismissed());

    // Checks the list forms of update and delete: both rows are hidden in one call, then removed
    // by id and by id set until the count is 0.
    Long other = rec("B", RULE, "k2");
    List<DesignGuidance> both = List.of(service.get(id), service.get(other));
    both.forEach(guidance -> guidance.setHidden(true));
    service.update(both);
    assertTrue(service.get(id).isHidden() && service.get(other).isHidden());
    assertEquals(2, service.count());

    service.delete(id);
    assertNull(service.get(id));
    service.delete(Set.of(other));
    assertEquals(0, service.count());
  }

  @Test
  void dismissDeactivateAndDeleteByType() {
    Long a1 = rec("A", RULE, "k1");
    Long a2 = rec("A", RULE, "k2");
    Long a3 = rec("A", RULE, "k3");
    Long b1 = rec("B", RULE, "k1");
    Long c1 = rec("C", IFACE, "k1");

    // Only object A of type RULE with the keys given changes; B's and C's k1 and A's k3 keep their
    // flags.
    service.updateDismissed("A", RULE, Set.of("k1", "k2"), true);
    assertTrue(service.get(a1).isDismissed() && service.get(a2).isDismissed());
    assertFalse(service.get(a3).isDismissed() || service.get(b1).isDismissed() || service.get(c1).isDismissed());
    // Setting false for k2 alone leaves A's k1 still dismissed.
    service.updateDismissed("A", RULE, Set.of("k2"), false);
    assertTrue(service.get(a1).isDismissed());
    assertFalse(service.get(a2).isDismissed());

    service.deactivate(Set.of(a3));
    assertTrue(service.get(a3).isDeactivated());
    assertFalse(service.get(a1).isDeactivated());

    // Deleting by type IFACE removes only C's row, so the five rows drop to 4.
    service.deleteAllGuidanceForObjectTypes(Set.of(IFACE));
    assertNull(service.get(c1));
    assertEquals(4, service.count());
  }

  @Test
  void guidanceByTypeIdAndUuidPairs() {
    rec("A", RULE, "k1");
    rec("A", RULE, "k2");
    create(builder("A", RULE, WARNING, GuidanceType.SECURITY));
    create(builder("B", IFACE, WARNING, GuidanceType.SECURITY));
    rec("C", RULE, "k1");

    // A is a RULE and B an IFACE; a pair matches only when both the type and the uuid agree.
    List<TypeIdAndUuidPairEntity> ab = List.of(new TypeIdAndUuidPairEntity(RULE, "A"), new TypeIdAndUuidPairEntity(IFACE, "B"));
    // Only RECOMMENDATION rows come back for these pairs, so C's k1 and the two warnings are left
    // out.
    assertEquals(List.of("k1", "k2"), keys(service.getDesignGuidanceRecommendations((List) ab)));
    assertEquals(2, service.getDesignGuidanceSecurityWarnings((List) ab).size());
    // A exists only as a RULE, so the pair (IFACE, A) matches nothing.
    assertEquals(List.of(), service.getDesignGuidanceRecommendations((List) List.of(new TypeIdAndUuidPairEntity(IFACE, "A"))));
    assertEquals("k2", service.getDesignGuidanceRecommendation(RULE, "A", "k2").getDesignGuidanceKey());
    // A recommendation lookup does not return a security finding stored under the same key.
    assertNull(service.getDesignGuidanceRecommendation(IFACE, "B", WARNING));
    assertEquals(WARNING, service.getDesignGuidanceSecurityWarning(IFACE, "B", WARNING).getDesignGuidanceKey());

    // More pairs than one query takes: the results of all queries are joined.
    List<TypeIdAndUuidPairEntity> many = new ArrayList<>();
    // The matching pairs sit at both ends of a 1203-pair list, so a result is complete only if the
    // first and the last query are both joined.
    many.add(new TypeIdAndUuidPairEntity(IFACE, "B"));
    for (int i = 0; i < 1200; i++) {
      many.add(new TypeIdAndUuidPairEntity(RULE, "X" + i));
    }
    many.add(new TypeIdAndUuidPairEntity(RULE, "A"));
    many.add(new TypeIdAndUuidPairEntity(RULE, "C"));
    // B and A each have one warning: 2 objects.
    assertEquals(2, service.getObjectCountsWithSecurityWarnings((List) many));
    // A gives k1 and k2, and C gives k1.
    assertEquals(List.of("k1", "k1", "k2"), keys(service.getDesignGuidanceRecommendations((List) many)));
  }

  private static int[] counts(DesignGuidanceMetricsStats stats) {
    // The OBJECT_TYPE column is skipped and every other column is read as an Integer, in the
    // enum's declaration order.
    return Arrays.stream(DesignGuidanceMonitoringColumn.values()).filter(column -> column != DesignGuidanceMonitoringColumn.OBJECT_TYPE)
        .mapToInt(column -> (Integer) stats.getDataForColumn(column)).toArray();
  }

  @Test
  void statsOnKnownRows() {
    // Six rows over three objects: A has a migrated k1, a dismissed k2 and a warning; B has k1 and
    // a deactivated k3; C has a dismissed k2.
    create(builder("A", RULE, "k1", GuidanceType.RECOMMENDATION).fromInitialLoad(true));
    create(builder("A", RULE, "k2", GuidanceType.RECOMMENDATION).dismissed(true));
    create(builder("A", RULE, WARNING, GuidanceType.SECURITY));
    rec("B", IFACE, "k1");
    create(builder("B", IFACE, "k3", GuidanceType.RECOMMENDATION).deactivated(true));
    create(builder("C", RULE, "k2", GuidanceType.RECOMMENDATION).dismissed(true));

    // Columns: guidance total, active, dismissed, migrated; objects total, active, dismissed, both;
    // active warnings, active recommendations; objects with recommendations, active warnings, active recommendations.
    assertArrayEquals(new int[] {5, 3, 2, 1, 3, 2, 2, 1, 1, 2, 3, 1, 2}, counts(service.queryForStats()));

    // The warning stored as WARNING on a RULE object is expected here under a rule-specific
    // security key. The deactivated k3 still gets a row, with all three counts 0.
    assertEquals(List.of(
        new DesignGuidanceFindingMetricsStats("dg.security.expressionRule.public.key", 1, 1, 0),
        new DesignGuidanceFindingMetricsStats("k1", 2, 2, 0),
        new DesignGuidanceFindingMetricsStats("k2", 2, 0, 2),
        new DesignGuidanceFindingMetricsStats("k3", 0, 0, 0)), service.queryForFindingStats());

    List<DesignGuidanceObjectTypeMetricsStats> byType = service.queryForObjectTypeStats();
    assertEquals(List.of("expressionRule", "interface"),
        byType.stream().map(DesignGuidanceObjectTypeMetricsStats::getObjectType).collect(Collectors.toList()));
    // Rule rows: A's three and C's k2 make 4, active 2, dismissed 2, migrated 1. There are 2
    // objects, with A active, both dismissed and A both; then 1 warning, 1 active recommendation,
    // 2 objects with recommendations, 1 object with a warning and 1 with an active recommendation.
    assertArrayEquals(new int[] {4, 2, 2, 1, 2, 1, 2, 1, 1, 1, 2, 1, 1}, counts(byType.get(0)));
    // Interface rows: only B's k1 counts, because k3 is deactivated.
    assertArrayEquals(new int[] {1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1}, counts(byType.get(1)));
  }

  private DesignGuidanceObjectInfo info(String uuid, Long typeId, String name, long modifier) {
    // The object is registered with a name and a modifier id and no user roles before its object
    // info is created from it.
    objects.register(uuid, typeId, new ObjectService.DesignObject(name, modifier, 1000L), Map.of());
    return context.getBean(DesignGuidanceObjectInfoService.class).create(uuid, typeId);
  }

  private Long rec(DesignGuidanceObjectInfo info, String key, RecommendationSeverity severity, boolean dismissed) {
    return create(builder(info.getObjectUuid(), info.getObjectTypeId(), key, GuidanceType.RECOMMENDATION)
        .designGuidanceObjectInfo(info).recommendationSeverity(severity).dismissed(dismissed));
  }

  private DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfo> list(ObjectInfoQueryCriteriaBuilder criteria, int start, int batch,
      Function<List<DesignGuidanceObjectInfo>, List<DesignGuidanceObjectInfo>> accessible) {
    // The paging start is 1-based on input; the result's page start index counts from 0.
    return service.getDesignGuidanceObjectInfo(criteria.build(), accessible, new PagingInfo(start, batch));
  }

  private List<String> uuids(ObjectInfoQueryCriteriaBuilder criteria) {
    return uuids(list(criteria, 1, 10, infos -> infos));
  }

  private static List<String> uuids(DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfo> result) {
    return result.getCurrentPageObjects().stream().map(DesignGuidanceObjectInfo::getObjectUuid).collect(Collectors.toList());
  }

  private ObjectInfoQueryCriteriaBuilder byCount() {
    // Sorts by the number of recommendations, highest first.
    return factory.createObjectInfoQueryCriteriaBuilder().withSortInfoList(List.of(new SortInfo(COUNT, false)));
  }

  @Test
  void objectInfoListing() {
    DesignGuidanceObjectInfo o1 = info("O1", RULE, "Customer Ride Summary", 7);
    rec(o1, "k1", RecommendationSeverity.HIGH, false);
    rec(o1, "k2", RecommendationSeverity.MEDIUM, false);
    rec(o1, "k3", RecommendationSeverity.MEDIUM, true);
    rec(info("O2", IFACE, "customer_detail%", 8), "k2", RecommendationSeverity.MEDIUM, false);
    DesignGuidanceObjectInfo o3 = info("O3", RULE, "Order Total", 7);
    for (String key : List.of("k1", "k2", "k4")) {
      rec(o3, key, RecommendationSeverity.MEDIUM, false);
    }
    DesignGuidanceObjectInfo o4 = info("O4", RULE, "Customer Orphan", 7);
    create(builder("O4", RULE, WARNING, GuidanceType.SECURITY).designGuidanceObjectInfo(o4));

    // Only objects with recommendations are listed; a page holds their active recommendations.
    DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfo> all = list(byCount(), 1, 10, infos -> infos);
    assertEquals(List.of("O3", "O1", "O2"), uuids(all));
    assertEquals(3, all.getTotalAccessibleSize());
    // The page entry for O1 holds only its active k1 and k2.
    assertEquals(List.of("k1", "k2"), keys(new ArrayList<>(all.getCurrentPageObjects().get(1).getDesignGuidances())));
    // O1, the only object with a HIGH recommendation, comes first; O2 with 1 recommendation comes
    // before O3 with 3, because the count now sorts ascending.
    assertEquals(List.of("O1", "O2", "O3"), uuids(factory.createObjectInfoQueryCriteriaBuilder()
        .withSortInfoList(List.of(new SortInfo("priority", false), new SortInfo(COUNT, true)))));

    // Name search: every word, any case; % and _ match only themselves.
    assertEquals(List.of("O1", "O2"), uuids(byCount().withObjectNameSearchValue("CUSTOMER")).stream().sorted().collect(Collectors.toList()));
    // Were _ a wildcard, "Rid" in O1's name would match r_d, and % would match any name; only O2
    // holds both literally.
    assertEquals(List.of("O2"), uuids(byCount().withObjectNameSearchValue("r_d %")));
    // Words may come in any order, and extra spaces are ignored.
    assertEquals(List.of("O3"), uuids(byCount().withObjectNameSearchValue(" total  order ")));

    assertEquals(List.of("O2"), uuids(byCount().withSelectedTypeIds(new Long[] {IFACE})));
    // Only O2 was registered with modifier 8.
    assertEquals(List.of("O2"), uuids(byCount().withModifierIds(Set.of(8L))));
    // Selected keys choose the objects; the count sorted on is still of all their active recommendations.
    assertEquals(List.of("O3", "O1"), uuids(byCount().withSelectedRecommendationKeys(new String[] {"k1"})));
    // Counting dismissed k3 brings O1 to 3, equal to O3, so priority breaks the tie and O1 comes
    // first.
    assertEquals(List.of("O1", "O3"), uuids(byCount().withSelectedRecommendationKeys(new String[] {"k1"}).withIncludedDismissed(true)
        .withSortInfoList(List.of(new SortInfo(COUNT, false), new SortInfo("priority", false)))));

    // O4 is in the package but has no recommendations, so only O1 is listed.
    assertEquals(List.of("O1"), uuids(byCount().withOnlyShowObjectsInPackage(true)
        .withObjectsInPackage(Set.of(new TypeIdAndUuidPairEntity(RULE, "O1"), new TypeIdAndUuidPairEntity(RULE, "O4")))));
    // With only-in-package set and no package objects, nothing is listed.
    assertEquals(0, list(byCount().withOnlyShowObjectsInPackage(true), 1, 10, infos -> infos).getTotalAccessibleSize());

    // A start past the end gives the last full page.
    DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfo> past = list(byCount(), 7, 2, infos -> infos);
    // Three objects in pages of 2: the last full page starts at 0-based index 1 and holds O1 and
    // O2.
    assertEquals(List.of("O1", "O2"), uuids(past));
    assertEquals(1, past.getPageStartIndex());
    // The accessibility filter drops O3, and the total counts only what passes it: 2.
    DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfo> visible = list(byCount(), 1, 10,
        infos -> infos.stream().filter(info -> !info.getObjectUuid().equals("O3")).collect(Collectors.toList()));
    assertEquals(List.of("O1", "O2"), uuids(visible));
    assertEquals(2, visible.getTotalAccessibleSize());
    // A package larger than one query: the queries' rows are merged by a sort field that may be null.
    rec(info("N1", RULE, null, 9), "k1", RecommendationSeverity.MEDIUM, false);
    rec(info("N2", RULE, null, 9), "k1", RecommendationSeverity.MEDIUM, false);
    Set<TypeIdAndUuidPairEntity> pkg = new LinkedHashSet<>(List.of(new TypeIdAndUuidPairEntity(RULE, "N1"), new TypeIdAndUuidPairEntity(RULE, "O1")));
    // 498 unknown pairs put N1 and O1 at the front and N2 and O3 at the back of a 502-pair
    // package.
    for (int i = 0; i < 498; i++) {
      pkg.add(new TypeIdAndUuidPairEntity(RULE, "X" + i));
    }
    pkg.addAll(List.of(new TypeIdAndUuidPairEntity(RULE, "N2"), new TypeIdAndUuidPairEntity(RULE, "O3")));
    // Only the set of listed objects is checked, because the result is re-sorted by uuid before
    // the comparison.
    assertEquals(List.of("N1", "N2", "O1", "O3"), uuids(factory.createObjectInfoQueryCriteriaBuilder().withOnlyShowObjectsInPackage(true)
        .withObjectsInPackage(pkg).withSortInfoList(List.of(new SortInfo("objectInfoAlias.objectName", true)))).stream().sorted()
        .collect(Collectors.toList()));
  }
}
