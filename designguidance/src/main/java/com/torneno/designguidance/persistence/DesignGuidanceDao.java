/*
 * Stores and queries design guidance rows (recommendations and security warnings keyed by object
 * type id, object uuid and guidance key) through Hibernate, and computes metrics over them.
 * Lookups and bulk updates run one criteria or HQL statement each, while list lookups split
 * type-id/uuid pairs into disjunctions and run one query per disjunction. The paged object-info
 * query groups recommendation rows by their object info and aggregates a count and a max priority.
 * When several sub-queries run, it merges their already-sorted results and filters them through a
 * caller-supplied access function before cutting out the page. The metrics methods add up many
 * small count queries, each built by the shared count helpers.
 */
package com.torneno.designguidance.persistence;

import com.torneno.common.sorting.MergeKSortedList;
import com.torneno.designguidance.entities.DesignGuidance;
import com.torneno.designguidance.entities.DesignGuidanceEntity;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfo;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoEntity;
import com.torneno.designguidance.entities.DesignGuidanceObjectInfoResult;
import com.torneno.designguidance.entities.TypeIdAndUuidPairEntity;
import com.torneno.designguidance.monitoring.DesignGuidanceFindingMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsStatsBuilder;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStats;
import com.torneno.designguidance.monitoring.DesignGuidanceObjectTypeMetricsStatsBuilder;
import com.torneno.rdbms.hb.AppianLikeExpression;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.rdbms.hb.HibernateUtils;
import com.torneno.type.cdt.PagingInfo;
import com.torneno.type.cdt.SortInfo;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.dialect.PostgreSQL81Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Hibernate DAO for Design Guidance
 * 
 */
public class DesignGuidanceDao extends GenericDaoHbImpl<DesignGuidanceEntity, Long>
        implements DesignGuidanceStorage<DesignGuidanceEntity, DesignGuidanceObjectInfoEntity, TypeIdAndUuidPairEntity, PagingInfo> {

    private static final Logger LOG = Logger.getLogger(DesignGuidanceDao.class);
    /**
     * HQL template whose placeholders are filled in by the constructor: entity name, flag column,
     * id column and parameter name.
     */
    private static final String DEACTIVATE_GUIDANCE_QUERY = "update %s set %s = true where %s in :%s";
    private static final String IDS_PARAM = "ids_param";
    public static final String OBJECT_INFO_ALIAS = "objectInfoAlias";
    public static final String NUM_OF_RECOMMENDATIONS_AGGREGATED_FIELD_NAME = "numOfRecommendations";
    public static final String MAX_PRIORITY_AGGREGATED_FIELD_NAME = "priority";
    public static final String OBJECT_INFO_AGGREGATED_FIELD_NAME = "objectInfo";

    /**
     * Built once per instance from DEACTIVATE_GUIDANCE_QUERY, giving "update <entity> set
     * deactivated = true where id in :ids_param".
     */
    private final String deactivateGuidanceStatement;
    /**
     * Maps object type ids to the object type names used in metric output and in transformed
     * warning keys.
     */
    private final DesignGuidanceMetricsLogger designGuidanceMetricsLogger;

    public DesignGuidanceDao(DaoContext daoContext, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
        super(daoContext);
        this.designGuidanceMetricsLogger = designGuidanceMetricsLogger;
        deactivateGuidanceStatement = String.format(DEACTIVATE_GUIDANCE_QUERY, getEntityName(), "deactivated",
                "id", IDS_PARAM);
    }

    @Override
    @SuppressFBWarnings(value = "SQL_INJECTION_HIBERNATE", justification = "false positive")
    public void deleteAllGuidanceForObjectTypes(Set<Long> types) {
        // Returning on an empty set avoids running the bulk delete with an empty IN list.
        if (types.isEmpty()) {
            return;
        }
        Session s = getSession();
        // HQL bulk delete that removes every guidance row, active or deactivated, whose object
        // type is in the set.
        Query query = s.createQuery("delete " + getEntityName() + " where objectTypeId in (:types)");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting the objects with the following types:" + types);
        }
        query.setParameterList("types", types);
        query.executeUpdate();

    }

    /**
     * Matches on type id and uuid only, so deactivated and dismissed recommendations are also
     * returned.
     */
    @Override
    public ImmutableList<DesignGuidanceEntity> getDesignGuidanceRecommendations(Long typeId, String uuid) {
        return getDesignGuidances(typeId, uuid, DesignGuidance.GuidanceType.RECOMMENDATION);
    }

    /**
     * Returns the single recommendation with this key for the object, through the shared
     * four-field lookup.
     */
    @Override
    public DesignGuidanceEntity getDesignGuidanceRecommendation(Long typeId, String uuid, String key) {
        return getDesignGuidance(typeId, uuid, key, DesignGuidance.GuidanceType.RECOMMENDATION);
    }

    @Override
    public DesignGuidanceEntity getDesignGuidanceSecurityWarning(Long typeId, String uuid, String key) {
        return getDesignGuidance(typeId, uuid, key, DesignGuidance.GuidanceType.SECURITY);
    }

    /**
     * Security warnings for every listed type-id/uuid pair, gathered over one query per
     * disjunction.
     */
    @Override
    public ImmutableList<DesignGuidanceEntity> getDesignGuidanceSecurityWarnings(List<TypeIdAndUuidPairEntity> keyPairs) {
        return getDesignGuidances(keyPairs, DesignGuidance.GuidanceType.SECURITY);
    }

    @Override
    public int getObjectCountsWithSecurityWarnings(List<TypeIdAndUuidPairEntity> keyPairs) {
        // Each disjunction is counted by its own query, and the per-query distinct-uuid counts are
        // added up.
        List<Disjunction> disjunctions = getSafeDisjunctions(keyPairs);
        int count = 0;
        for (Disjunction disjunction : disjunctions) {
            DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName());
            detachedCriteria.add(disjunction);
            detachedCriteria.add(Restrictions.eq("guidanceType", DesignGuidance.GuidanceType.SECURITY));
            // Counts distinct object uuids that have at least one security row, not the number of
            // rows.
            detachedCriteria.setProjection(Projections.countDistinct("objectUuid"));
            // The count comes back as a Long, and Math.toIntExact throws ArithmeticException if it
            // exceeds the int range.
            count += Math.toIntExact((Long) detachedCriteria.getExecutableCriteria(getSession()).list().get(0));
        }
        return count;
    }

    /**
     * A null guidance type leaves the type filter out, so every guidance type for the object is
     * returned.
     */
    @Override
    public ImmutableList<DesignGuidanceEntity> getDesignGuidances(Long typeId, String uuid) {
        return getDesignGuidances(typeId, uuid, null);
    }

    @Override
    public ImmutableList<DesignGuidanceEntity> getDesignGuidanceRecommendations(List<TypeIdAndUuidPairEntity> keyPairs) {
        return getDesignGuidances(keyPairs, DesignGuidance.GuidanceType.RECOMMENDATION);
    }

    @SuppressFBWarnings(value = "SQL_INJECTION_HIBERNATE", justification = "false positive")
    @Override
    public void updateDismissed(String objectUuid, Long typeId, Set<String> guidanceKeys, boolean dismissed) {
        // No keys means nothing to update, and the early return avoids an empty IN list.
        if (guidanceKeys.size() == 0) {
            return;
        }
        Session s = getSession();
        // An HQL bulk update runs directly in the database, so entities already loaded in the
        // session keep their old dismissed value.
        Query query = s.createQuery("update " + getEntityName() +
                " set dismissed =:dismissedParam" +
                " where objectUuid=:uuidParam" +
                " and objectTypeId=:typeIdParam" +
                " and designGuidanceKey in (:guidanceKeysParam)");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Dismissing ObjectUuid: " + objectUuid + " Keys: " + guidanceKeys);
        }
        query.setParameter("dismissedParam", dismissed);
        query.setParameter("uuidParam", objectUuid);
        query.setParameter("typeIdParam", typeId);
        query.setParameterList("guidanceKeysParam", guidanceKeys);
        query.executeUpdate();
    }

    @Override
    @SuppressFBWarnings(value = "SQL_INJECTION_HIBERNATE", justification = "false positive")
    public void deactivate(Set<Long> ids) {
        if (ids.size() == 0) {
            return;
        }
        Session s = getSession();
        // Sets the deactivated flag on the rows with the given primary keys, and does not delete
        // them.
        Query query = s.createQuery(deactivateGuidanceStatement);
        query.setParameterList(IDS_PARAM, ids);
        query.executeUpdate();
    }

    @Override
    public DesignGuidanceMetricsStats queryForStats() {
        // Passing -1L as the object type id means no type filter in the count helpers, and a null
        // key means no key filter.
        int totalGuidanceCount = getTotalGuidanceCount(false, null, -1L);
        int activeGuidanceCount = getActiveOrDismissedGuidanceCount(false, null, -1L, false, null);
        // Total counts only non-deactivated rows, and active is the non-deactivated rows that are
        // not dismissed, so the difference is the dismissed rows.
        int dismissedGuidanceCount = totalGuidanceCount - activeGuidanceCount;
        int migratedGuidanceCount = getMigratedGuidanceCount(-1L);

        // The object-level counts use countDistinct on objectUuid, so an object with several rows
        // counts once.
        int totalObjectCount = getTotalGuidanceCount(true, null, -1L);
        int activeObjectCount = getActiveOrDismissedGuidanceCount(true, null, -1L, false, null);
        int dismissedObjectCount = getActiveOrDismissedGuidanceCount(true, null, -1L, true, null);
        // By inclusion-exclusion, objects with an active row plus objects with a dismissed row,
        // minus all objects, gives those with both: with 10 objects, 7 with an active row and 5
        // with a dismissed row, 2 objects have both.
        int activeAndDismissedObjectCount = activeObjectCount + dismissedObjectCount - totalObjectCount;

        int activeSecurityWarningsCount = getActiveOrDismissedGuidanceCount(false, null, -1L, false,
                DesignGuidance.GuidanceType.SECURITY);
        int activeRecommendationsCount = getActiveOrDismissedGuidanceCount(false, null, -1L, false,
                DesignGuidance.GuidanceType.RECOMMENDATION);
        // A null dismissed value drops the dismissed filter, so this counts distinct objects with
        // any non-deactivated recommendation.
        int totalRecommendationsCount = getActiveOrDismissedGuidanceCount(true, null, -1L, null,
                DesignGuidance.GuidanceType.RECOMMENDATION);
        int activeObjectSecurityWarningsCount = getActiveOrDismissedGuidanceCount(true, null, -1L, false,
                DesignGuidance.GuidanceType.SECURITY);
        int activeObjectRecommendationsCount = getActiveOrDismissedGuidanceCount(true, null, -1L, false,
                DesignGuidance.GuidanceType.RECOMMENDATION);


        return DesignGuidanceMetricsStatsBuilder.builder()
                .totalGuidanceCount(totalGuidanceCount)
                .activeGuidanceCount(activeGuidanceCount)
                .dismissedGuidanceCount(dismissedGuidanceCount)
                .migratedGuidanceCount(migratedGuidanceCount)
                .totalObjectCount(totalObjectCount)
                .activeObjectCount(activeObjectCount)
                .dismissedObjectCount(dismissedObjectCount)
                .activeAndDismisedObjectCount(activeAndDismissedObjectCount)
                .activeSecurityWarningsCount(activeSecurityWarningsCount)
                .activeRecommendationsCount(activeRecommendationsCount)
                .totalObjectsRecommendationsCount(totalRecommendationsCount)
                .activeObjectSecurityWarningsCount(activeObjectSecurityWarningsCount)
                .activeObjectRecommendationsCount(activeObjectRecommendationsCount)
                .build();
    }

    /**
     * Builds one stats entry per recommendation key across all object types, and one per
     * security-warning key and object type pair.
     */
    @Override
    public List<DesignGuidanceFindingMetricsStats> queryForFindingStats() {
        List<DesignGuidanceFindingMetricsStats> dataMetricsFindingStats = new ArrayList<>();

        // get Guidance and objectTypeId for which data metric to be built
        List guidanceKeys = getUniqueGuidanceKeysAndObjectTypeIds(DesignGuidance.GuidanceType.RECOMMENDATION, false);
        guidanceKeys.forEach(uniqueGuidanceKey -> {
            // With a single projected property each row is the key value itself rather than an
            // array, hence the toString.
            String guidanceKey = uniqueGuidanceKey.toString();
            int findingTotalCount = getTotalGuidanceCount(false, guidanceKey, -1L);
            int findingActiveCount = getActiveOrDismissedGuidanceCount(false, guidanceKey, -1L, false, null);
            int findingDismissedCount = findingTotalCount - findingActiveCount;

            dataMetricsFindingStats.add(new DesignGuidanceFindingMetricsStats
                    (guidanceKey, findingTotalCount, findingActiveCount, findingDismissedCount));
        });

        // Here key and object type id are both projected, so each row is an Object[] read through
        // Array.get.
        List warningKeysAndObjectTypeIds = getUniqueGuidanceKeysAndObjectTypeIds(DesignGuidance.GuidanceType.SECURITY, true);
        warningKeysAndObjectTypeIds.forEach(uniqueWarningKeyAndObjectTypeId -> {
            String warningKey = Array.get(uniqueWarningKeyAndObjectTypeId, 0).toString();
            Long objectTypeId = (Long) Array.get(uniqueWarningKeyAndObjectTypeId, 1);
            int findingTotalCount = getTotalGuidanceCount(false, warningKey, objectTypeId);
            // Security warnings have no dismissed state in these stats, so active is reported
            // equal to total and dismissed as zero.
            dataMetricsFindingStats.add(new DesignGuidanceFindingMetricsStats
                    (transformWarningKeyToGuidanceKey(warningKey, objectTypeId), findingTotalCount, findingTotalCount, 0));
        });

        // Orders the combined entries by the natural ordering of
        // DesignGuidanceFindingMetricsStats.
        Collections.sort(dataMetricsFindingStats);
        return dataMetricsFindingStats;
    }

    /**
     * Rewrites a dot-separated warning key into a guidance-style key that names the object type:
     * "a.b.cWarning.d" with type name T becomes "a.b.T.c.d".
     */
    private String transformWarningKeyToGuidanceKey(String warningKey, Long objectTypeID) {
        // Copies the segments into an ArrayList because the list from Arrays.asList cannot grow,
        // and an element is inserted below.
        List<String> keySegments = new ArrayList<>(Arrays.asList(warningKey.split("\\.")));
        // Needs at least three segments; with fewer, get(2) throws IndexOutOfBoundsException.
        keySegments.set(2, keySegments.get(2).replace("Warning", ""));
        String objectType = designGuidanceMetricsLogger.getObjectTypeForMetricLogging(objectTypeID);
        // Inserting at index 2 pushes the cleaned third segment to index 3.
        keySegments.add(2, objectType);
        return String.join(".", keySegments);
    }

    /**
     * Repeats the global queryForStats counts once per object type id found in the table, adding
     * the type's metric name to each result.
     */
    @Override
    public List<DesignGuidanceObjectTypeMetricsStats> queryForObjectTypeStats() {
        // get ObjectTypeId
        List<Long> objectTypeIds = getUniqueObjectTypeIds();
        List<DesignGuidanceObjectTypeMetricsStats> dataMetricsObjectTypeStats = new ArrayList<>();

        // Object type ids come in ascending order from the native query, so the result list
        // follows that order.
        objectTypeIds.forEach(objectTypeID -> {
            String objectType = designGuidanceMetricsLogger.getObjectTypeForMetricLogging(objectTypeID);
            int totalGuidanceCount = getTotalGuidanceCount(false, null, objectTypeID);
            int activeGuidanceCount = getActiveOrDismissedGuidanceCount(false, null, objectTypeID, false, null);
            int dismissedGuidanceCount = totalGuidanceCount - activeGuidanceCount;
            int migratedGuidanceCount = getMigratedGuidanceCount(objectTypeID);

            int totalObjectCount = getTotalGuidanceCount(true, null, objectTypeID);
            int activeObjectCount = getActiveOrDismissedGuidanceCount(true, null, objectTypeID, false, null);
            int dismissedObjectCount = getActiveOrDismissedGuidanceCount(true, null, objectTypeID, true, null);
            // Same inclusion-exclusion as the global stats, restricted to one object type.
            int activeAndDismissedObjectCount = activeObjectCount + dismissedObjectCount - totalObjectCount;

            int activeSecurityWarningsCount = getActiveOrDismissedGuidanceCount(false, null, objectTypeID, false,
                    DesignGuidance.GuidanceType.SECURITY);
            int activeRecommendationsCount = getActiveOrDismissedGuidanceCount(false, null, objectTypeID, false,
                    DesignGuidance.GuidanceType.RECOMMENDATION);
            int totalObjectsRecommendationsCount = getActiveOrDismissedGuidanceCount(true, null, objectTypeID, null,
                    DesignGuidance.GuidanceType.RECOMMENDATION);
            int activeObjectSecurityWarningsCount = getActiveOrDismissedGuidanceCount(true, null, objectTypeID, false,
                    DesignGuidance.GuidanceType.SECURITY);
            int activeObjectRecommendationsCount = getActiveOrDismissedGuidanceCount(true, null, objectTypeID, false,
                    DesignGuidance.GuidanceType.RECOMMENDATION);


            dataMetricsObjectTypeStats.add(DesignGuidanceObjectTypeMetricsStatsBuilder.builder().objectType(objectType)
                    .totalGuidanceCount(totalGuidanceCount)
                    .activeGuidanceCount(activeGuidanceCount)
                    .dismissedGuidanceCount(dismissedGuidanceCount)
                    .migratedGuidanceCount(migratedGuidanceCount)
                    .totalObjectCount(totalObjectCount)
                    .activeObjectCount(activeObjectCount)
                    .dismissedObjectCount(dismissedObjectCount)
                    .activeAndDismisedObjectCount(activeAndDismissedObjectCount)
                    .activeObjectSecurityWarningsCount(activeObjectSecurityWarningsCount)
                    .activeObjectRecommendationsCount(activeObjectRecommendationsCount)
                    .totalObjectsRecommendationsCount(totalObjectsRecommendationsCount)
                    .activeSecurityWarningsCount(activeSecurityWarningsCount)
                    .activeRecommendationsCount(activeRecommendationsCount)
                    .build());
        });
        return dataMetricsObjectTypeStats;
    }

    /**
     * Filters on all four identifying fields and returns the unique result, without filtering on
     * deactivated or dismissed.
     */
    private DesignGuidanceEntity getDesignGuidance(Long typeId, String uuid, String key, DesignGuidance.GuidanceType guidanceType) {
        DetachedCriteria uuidAndTypeCriteria = DetachedCriteria.forClass(DesignGuidanceEntity.class);
        uuidAndTypeCriteria.add(Restrictions.eq("objectTypeId", typeId));
        uuidAndTypeCriteria.add(Restrictions.eq("objectUuid", uuid));
        uuidAndTypeCriteria.add(Restrictions.eq("designGuidanceKey", key));
        uuidAndTypeCriteria.add(Restrictions.eq("guidanceType", guidanceType));
        return getUniqueResultByCriteria(uuidAndTypeCriteria);
    }

    private ImmutableList<DesignGuidanceEntity> getDesignGuidances(Long typeId, String uuid, DesignGuidance.GuidanceType guidanceType) {
        DetachedCriteria uuidAndTypeCriteria = DetachedCriteria.forClass(DesignGuidanceEntity.class);
        uuidAndTypeCriteria.add(Restrictions.eq("objectTypeId", typeId));
        uuidAndTypeCriteria.add(Restrictions.eq("objectUuid", uuid));
        // A null guidance type means no guidance-type filter.
        if (guidanceType != null) {
            uuidAndTypeCriteria.add(Restrictions.eq("guidanceType", guidanceType));
        }
        return ImmutableList.copyOf(getListByCriteria(uuidAndTypeCriteria));
    }
    /**
     * Runs one criteria query per disjunction and concatenates the results in disjunction order,
     * with no extra sorting.
     */
    private ImmutableList<DesignGuidanceEntity> getDesignGuidances(List<TypeIdAndUuidPairEntity> keyPairs,
            DesignGuidance.GuidanceType guidanceType) {
        // Each returned disjunction ORs several (objectTypeId = x AND objectUuid = y) pairs.
        List<Disjunction> disjunctions = getSafeDisjunctions(keyPairs);
        List<DesignGuidanceEntity> results = new ArrayList<>();
        for(Disjunction disjunction : disjunctions) {
            DetachedCriteria detachedCriteria = DetachedCriteria.forEntityName(getEntityName());
            detachedCriteria.add(disjunction);
            detachedCriteria.add(Restrictions.eq("guidanceType", guidanceType));
            results.addAll(getListByCriteria(detachedCriteria));
        }
        return ImmutableList.copyOf(results);
    }
    /**
     * Steps run in a fixed order: build filters, set up projections, narrow the selectors to
     * package objects, query per disjunction, merge, filter by access, then page.
     */
    @Override
    public DesignGuidanceObjectInfoResult<DesignGuidanceObjectInfoEntity> getDesignGuidanceObjectInfo(
            ObjectInfoQueryCriteria objectInfoQueryCriteria, Function<List<DesignGuidanceObjectInfoEntity>,
            List<DesignGuidanceObjectInfoEntity>> filterToAccessibleObjects, PagingInfo pagingInfo) {
        // PagingInfo start indexes are 1-based, and subtracting 1 gives the 0-based list index
        // used by subList.
        int startIndex = pagingInfo.getStartIndex() - 1;

        Integer batchSize = pagingInfo.getBatchSize();

        List<Criterion> criterionList = buildCriteriaRestrictionCriterionList(objectInfoQueryCriteria.getObjectNameSearchValue(),
                objectInfoQueryCriteria.getSelectedTypeIds(), objectInfoQueryCriteria.getSelectedRecommendationKeys(),
                objectInfoQueryCriteria.getModifierIds(), objectInfoQueryCriteria.isIncludedDismissed());

        Map<String, Integer> fieldIndexes = new HashMap<>();
        ProjectionList projectionList = Projections.projectionList();
        // The objectInfo group projection is added first, so it is column 0 of every row, which
        // getAccessibleObjects relies on.
        addNewProjection(fieldIndexes, projectionList, OBJECT_INFO_AGGREGATED_FIELD_NAME, Projections.groupProperty("objectInfo"));
        addNewProjection(fieldIndexes, projectionList, NUM_OF_RECOMMENDATIONS_AGGREGATED_FIELD_NAME,
                getProjectionForCountOfRecommendations(getSession(), NUM_OF_RECOMMENDATIONS_AGGREGATED_FIELD_NAME, objectInfoQueryCriteria));
        addNewProjection(fieldIndexes, projectionList, MAX_PRIORITY_AGGREGATED_FIELD_NAME, getProjectionForMaxPriority(getSession(), MAX_PRIORITY_AGGREGATED_FIELD_NAME, objectInfoQueryCriteria));

        // Selectors are type-id/uuid pairs that restrict the query; an empty set combined with
        // package-only mode means every package object.
        Set<TypeIdAndUuidPairEntity> objectSelectors = objectInfoQueryCriteria.getObjectSelectors();
        if (objectInfoQueryCriteria.isOnlyShowObjectsInPackage()) {
            if (objectSelectors.size() > 0) {
                // Narrows the selector set in place to the pairs that are also in the package.
                objectSelectors.retainAll(objectInfoQueryCriteria.getObjectsInPackage());
            } else {
                objectSelectors = objectInfoQueryCriteria.getObjectsInPackage();
            }
            // An empty intersection or an empty package returns an empty result without querying.
            if (objectSelectors.size() == 0) {
                return DesignGuidanceObjectInfoResult.emptyResult();
            }
        }

        List<Disjunction> disjunctions = getSafeDisjunctions(new ArrayList<>(objectSelectors));
        // Must run before queryResults because it appends the sort-field group projections to
        // projectionList and records their indexes.
        List<Order> orderList = buildOrderList(objectInfoQueryCriteria, fieldIndexes, projectionList);
        List<List<Object[]>> querySubResults = queryResults(criterionList, projectionList, disjunctions, orderList);
        // The per-disjunction results are each sorted by the database; merging keeps that order
        // across them.
        List<Object[]> queryResultCombined = resortQuerySubResultsIfNecessary(objectInfoQueryCriteria, fieldIndexes, querySubResults);
        // Access filtering runs on the full merged list, so the reported total is the number of
        // accessible objects.
        List<DesignGuidanceObjectInfoEntity> accessibleObjects = getAccessibleObjects(filterToAccessibleObjects, queryResultCombined);


        // A start past the end moves back to the last full batch: with 25 accessible objects,
        // batch size 10 and start index 31, startIndex 30 becomes max(0, 25 - 10) = 15 and the
        // page holds items 15 to 24.
        startIndex = startIndex >= accessibleObjects.size()
                ? Math.max(0, accessibleObjects.size() - batchSize) : startIndex;
        // End index is capped at the list size, so a short final page is allowed.
        int endIndex = Math.min(startIndex + batchSize, accessibleObjects.size());
        List<DesignGuidanceObjectInfoEntity> currentPageObjects = accessibleObjects.subList(startIndex, endIndex);
        //Only fetch from db objects that are in the current page
        currentPageObjects.forEach(objectInfo -> {
            // Loads the lazy guidance collection while the entity is still attached to the
            // session.
            Hibernate.initialize(objectInfo.getDesignGuidances());
            // Evicting detaches the entity, so the removeIf below only trims the in-memory
            // collection and is not flushed back to the database.
            getSession().evict(objectInfo);
            // Keeps only recommendations, and dismissed ones only when the criteria include
            // dismissed.
            objectInfo.getDesignGuidances().removeIf(dg -> !DesignGuidance.GuidanceType.RECOMMENDATION.equals(dg.getGuidanceType())
                    || (!objectInfoQueryCriteria.isIncludedDismissed() && dg.isDismissed()));
        });
        // Returns the accessible total, the possibly adjusted 0-based start index and the page of
        // objects.
        return new DesignGuidanceObjectInfoResult(accessibleObjects.size(),
                startIndex, currentPageObjects);
    }

    /**
     * Returns a list of list of results where each nested list contains the query result for corresponding Disjunction
     *
     * @param criterionList   common criterion list for the queries
     * @param projectionList  common projection list for the queries
     * @param disjunctions    list of restriction disjunction, each disjunction is the restriction for a query
     * @param orderList       list of order, apply to all the queries
     * @return list of list of object[] for all the queries
     */
    private List<List<Object[]>> queryResults(List<Criterion> criterionList, ProjectionList projectionList, List<Disjunction> disjunctions, List<Order> orderList){
        // The result has one entry per disjunction, in the same order.
        List<List<Object[]>> querySubResults = new ArrayList<>();
        for(Disjunction disjunction : disjunctions) {
            // Copies the shared criterion list so that adding this disjunction does not leak into
            // the next query.
            List<Criterion> criterionListCopy = new ArrayList<>(criterionList);
            criterionListCopy.add(disjunction);
            Criteria criteria = buildCriteria(criterionListCopy, projectionList, orderList);
            List<Object[]> subsetResults = criteria.list();
            querySubResults.add(subsetResults);
        }
        return querySubResults;
    }

    /***
     * Given a list of list result set, merge them while keeping the order by criteria
     *
     * @param objectInfoQueryCriteria the query criteria
     * @param fieldIndexes map of field name to index
     * @param querySubResults list of list result set
     * @return single result set list, sorted by fetch criteria
     */
    private List<Object[]> resortQuerySubResultsIfNecessary(ObjectInfoQueryCriteria objectInfoQueryCriteria, Map<String, Integer> fieldIndexes, List<List<Object[]>> querySubResults) {
        List<Object[]> queryResultCombined;
        // The comparator reads sort columns through fieldIndexes, so it relies on the same
        // projection layout the queries used.
        if (querySubResults.size() > 1) {
            ObjectInfoQueryResultComparator comparator = new ObjectInfoQueryResultComparator(fieldIndexes, objectInfoQueryCriteria.getSortInfoList());
            queryResultCombined = MergeKSortedList.mergeKSortedList(querySubResults,
                                                                    comparator);
        } else {
            // A single sub-result is already ordered by the database and is returned as is.
            queryResultCombined = querySubResults.get(0);
        }
        return queryResultCombined;
    }

    /*
        * Builds the orders from the sort infos; sort fields other than the aggregated ones are added
        * as grouped projections and their indexes saved in the field indexes map for later comparison
        */
    private List<Order> buildOrderList(ObjectInfoQueryCriteria<SortInfo> objectInfoQueryCriteria, Map<String, Integer> fieldIndexes, ProjectionList projectionList) {
        // Orders are added in sortInfo order, so the first sort info is the primary sort key.
        List<Order> orderList = new ArrayList<>();
        for (SortInfo sortInfo : objectInfoQueryCriteria.getSortInfoList()) {
            Order order;

            // HibernateUtils converts the field name and direction into a Hibernate Order.
            order = HibernateUtils.convertSortInfoToOrder(sortInfo);

            // The two aggregate fields already have projections; any other sort field must be
            // grouped and projected so it can be ordered on and compared in the merge.
            if (!sortInfo.getField().equals(DesignGuidanceDao.MAX_PRIORITY_AGGREGATED_FIELD_NAME) &&
                       !sortInfo.getField().equals(DesignGuidanceDao.NUM_OF_RECOMMENDATIONS_AGGREGATED_FIELD_NAME)) {
                addNewProjection(fieldIndexes, projectionList, sortInfo.getField(), Projections.groupProperty(sortInfo.getField()));
            }
            orderList.add(order);
        }
        return orderList;
    }

    /***
     * When recommendation keys are selected and the results are sorted by number of recommendations or priority,
     * counts all active recommendations of the object with a sub query (dismissed ones only when included),
     * instead of only the rows matching the selected keys.
     * Otherwise the matching rows are counted.
     */
    private static Projection getProjectionForCountOfRecommendations(Session session, String aliasNumOfRecommendations, ObjectInfoQueryCriteria objectInfoQueryCriteria) {
        // The subquery is used only when keys are selected and a sort uses an aggregate; otherwise
        // rowCount counts the grouped rows that pass the filters.
        if (objectInfoQueryCriteria.getSelectedRecommendationKeys().length > 0 && isFilteringOnKeyColumns(objectInfoQueryCriteria)) {
            return Projections.sqlProjection(getSqlProjectionString(session, "count(*)", aliasNumOfRecommendations, objectInfoQueryCriteria.isIncludedDismissed()), new String[]{aliasNumOfRecommendations}, new Type[]{LongType.INSTANCE});
        }
        return Projections.rowCount();
    }

    /***
     * When recommendation keys are selected and the results are sorted by number of recommendations or priority,
     * takes the max priority over all active recommendations of the object with a sub query (dismissed ones only
     * when included), instead of only the rows matching the selected keys.
     * Otherwise the max priority of the matching rows is used.
     */
    private static Projection getProjectionForMaxPriority(Session session, String aliasMaxPriority, ObjectInfoQueryCriteria objectInfoQueryCriteria) {
        // Same condition as the count projection, so the two aggregates always use the same source
        // rows.
        if (objectInfoQueryCriteria.getSelectedRecommendationKeys().length > 0 && isFilteringOnKeyColumns(objectInfoQueryCriteria)) {
            return Projections.sqlProjection(getSqlProjectionString(session, "max(priority)", aliasMaxPriority, objectInfoQueryCriteria.isIncludedDismissed()), new String[]{aliasMaxPriority}, new Type[]{IntegerType.INSTANCE});
        }
        return Projections.max("priority");
    }

    /**
     * True when any sort info sorts on numOfRecommendations or priority.
     */
    private static boolean isFilteringOnKeyColumns(ObjectInfoQueryCriteria<SortInfo> objectInfoQueryCriteria) {
        return objectInfoQueryCriteria.getSortInfoList().stream().anyMatch(
                sortInfo -> NUM_OF_RECOMMENDATIONS_AGGREGATED_FIELD_NAME.equals(sortInfo.getField()) || MAX_PRIORITY_AGGREGATED_FIELD_NAME.equals(sortInfo.getField()));
    }

    /**
     * Builds a correlated SQL subquery over dg_object in which {alias} is Hibernate's placeholder
     * for the root table alias, so it is evaluated per object_info_id group.
     */
    private static String getSqlProjectionString(Session session, String projectionExpression, String aliasName, boolean isIncludedDismissed) {
        StringBuilder sb = new StringBuilder();
        // Boolean columns are compared with a dialect-specific literal, since this SQL bypasses
        // Hibernate's type handling.
        String falseLiteral = falseLiteral(session);
        // Produces text such as "(SELECT count(*) FROM dg_object WHERE object_info_id =
        // {alias}.object_info_id and deactivated = false and guidance_type = '<type>') as
        // numOfRecommendations".
        sb.append("(SELECT ").append(projectionExpression).append(" FROM ").append("dg_object")
          .append(" WHERE ").append("object_info_id")
          .append(" = {alias}.").append("object_info_id");
        // The dismissed condition is added only when dismissed rows are excluded.
        if (!isIncludedDismissed) {
            sb.append(" and ").append("dismissed").append(" = ").append(falseLiteral);
        }
        // The guidance type is written inline as the enum's string form inside quotes.
        sb
          .append(" and ").append("deactivated").append(" = ").append(falseLiteral)
          .append(" and ").append("guidance_type")
          .append(" = '").append(DesignGuidance.GuidanceType.RECOMMENDATION)
          .append("') as ").append(aliasName);
        return sb.toString();
    }

    /**
     * Filter the objects based on access.
     */
    private List<DesignGuidanceObjectInfoEntity> getAccessibleObjects(Function<List<DesignGuidanceObjectInfoEntity>,
            List<DesignGuidanceObjectInfoEntity>> filterToAccessibleObjects, List<Object[]> queryResultCombined) {
        // Collects the grouped object info from column 0 of each row, keeping the merged sort
        // order.
        List<DesignGuidanceObjectInfoEntity> allObjectsUnchecked = new ArrayList<>();
        for (Object[] item : queryResultCombined) {
            DesignGuidanceObjectInfoEntity objectInfo = (DesignGuidanceObjectInfoEntity) item[0];

            allObjectsUnchecked.add(objectInfo);
        }
        // The caller's function decides which objects remain, and its returned list is what gets
        // paged.
        return filterToAccessibleObjects.apply(allObjectsUnchecked);
    }

    /**
     * Registers a projection under an alias and records its column position for the comparator.
     */
    private void addNewProjection(Map<String, Integer> fieldIndexes, ProjectionList projectionList, String fieldName, Projection propertyProjection) {
        // The index is read before adding, so it equals the column position in each result row:
        // the three aggregates get 0, 1 and 2, and the first extra sort field gets 3.
        fieldIndexes.put(fieldName, projectionList.getLength());
        projectionList.add(propertyProjection, fieldName);
    }

    @Override
    public List<TypeIdAndUuidPairEntity> getAllRecommendationsTypeIdAndUuidPairsWithNoObjectInfo() {
        // Groups by type id and uuid, which gives one row per distinct pair.
        DetachedCriteria criteria = DetachedCriteria.forClass(DesignGuidanceEntity.class);
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.groupProperty("objectTypeId"));
        projectionList.add(Projections.groupProperty("objectUuid"));
        criteria.setProjection(projectionList);
        criteria.add(Restrictions.eq("guidanceType", DesignGuidance.GuidanceType.RECOMMENDATION));
        // Only recommendation rows without a linked object info are included.
        criteria.add(Restrictions.isNull("objectInfo"));
        List<Object[]> rawList = criteria.getExecutableCriteria(getSession()).list();
        List<TypeIdAndUuidPairEntity> result = new ArrayList<>();
        for (Object[] rawRow : rawList) {
            result.add(new TypeIdAndUuidPairEntity((Long) rawRow[0], (String) rawRow[1]));
        }
        return result;
    }

    @SuppressFBWarnings(value = "SQL_INJECTION_HIBERNATE", justification = "false positive")
    @Override
    public void bulkUpdateDesignGuidanceObjectInfo(DesignGuidanceObjectInfo designGuidanceObjectInfo) {
        Session s = getSession();
        String objectInfoParam = "objectInfoParam";
        String uuidParam = "uuidParam";
        String typeIdParam = "typeIdParam";
        String guidanceTypeParam = "guidanceTypeParam";
        // HQL bulk update that links every recommendation row of the object to the given object
        // info, leaving security rows unchanged.
        Query query = s.createQuery("update " + getEntityName() +
                " set objectInfo =:" + objectInfoParam +
                " where objectUuid=:" + uuidParam +
                " and objectTypeId=:" + typeIdParam +
                " and guidanceType=:" + guidanceTypeParam);

        query.setParameter(objectInfoParam, designGuidanceObjectInfo);
        query.setParameter(uuidParam, designGuidanceObjectInfo.getObjectUuid());
        query.setParameter(typeIdParam, designGuidanceObjectInfo.getObjectTypeId());
        // Restricting to RECOMMENDATION keeps security warning rows out of the update.
        query.setParameter(guidanceTypeParam, DesignGuidance.GuidanceType.RECOMMENDATION);
        query.executeUpdate();
    }

    /**
     * Returns criteria that are ANDed together; every array and set argument must be non-null,
     * since their lengths or sizes are read.
     */
    private List<Criterion> buildCriteriaRestrictionCriterionList(String objectNameSearchValue, Long[] selectedTypeIds, String[] selectedRecommendationKeys, Set<Long> userIds, boolean includeDismissed) {
        // Deactivated rows and non-recommendation rows are always excluded.
        List<Criterion> criterions = new ArrayList<>();
        criterions.add(Restrictions.eq("deactivated", false));
        criterions.add(Restrictions.eq("guidanceType", DesignGuidance.GuidanceType.RECOMMENDATION));

        if (StringUtils.isNotBlank(objectNameSearchValue)) {
            // Trims, then splits on runs of whitespace: " order  form " gives the terms "order"
            // and "form".
            String[] searchKeys = objectNameSearchValue.trim().split("\\s+");
            for (String key : searchKeys) {
                // Each term adds its own like criterion on the joined object name, so every term
                // must appear somewhere in the name.
                criterions.add(new AppianLikeExpression(String.join(".", OBJECT_INFO_ALIAS, "objectName"), key, MatchMode.ANYWHERE, true));
            }
        }

        // Empty arrays add no restriction, so an empty selection means all types or all keys.
        if (selectedTypeIds.length > 0) {
            criterions.add(Restrictions.in("objectTypeId", selectedTypeIds));
        }
        if (selectedRecommendationKeys.length > 0) {
            criterions.add(Restrictions.in("designGuidanceKey", selectedRecommendationKeys));
        }
        if (userIds.size() > 0) {
            criterions.add(Restrictions.in(String.join(".", OBJECT_INFO_ALIAS, "modifier"), userIds));
        }
        // Dismissed rows are excluded unless the criteria ask to include them.
        if (!includeDismissed) {
            criterions.add(Restrictions.eq("dismissed", false));
        }

        return criterions;
    }

    /**
     * Returns the distinct guidance keys of the given guidance type, paired with their object type ids when requested.
     */
    private List getUniqueGuidanceKeysAndObjectTypeIds(DesignGuidance.GuidanceType guidanceType, boolean projectOnObjectTypeId) {
        // Does not filter on deactivated, so keys found only on deactivated rows are also
        // returned.
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.eq("guidanceType", guidanceType));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.property("designGuidanceKey"));
        // With the extra property, each row becomes an Object[] of key and type id.
        if (projectOnObjectTypeId) {
            projectionList.add(Projections.property("objectTypeId"));
        }
        // Distinct over the whole projection list removes duplicate keys, or duplicate key and
        // type pairs.
        dCrit.setProjection(Projections.distinct(projectionList));

        // Returns a raw list because the row shape depends on projectOnObjectTypeId.
        return dCrit.getExecutableCriteria(getSession()).list();
    }

    private List<Long> getUniqueObjectTypeIds() {
        Session s = getSession();
        // Native SQL over the dg_object table, including deactivated rows, sorted ascending.
        SQLQuery guidanceObjectTypeIds = s.createSQLQuery("SELECT DISTINCT object_type_id FROM dg_object ORDER BY object_type_id");
        guidanceObjectTypeIds.addScalar("object_type_id", StandardBasicTypes.LONG);

        return guidanceObjectTypeIds.list();
    }

    /**
     * Counts non-deactivated rows, optionally restricted to one key and one object type; -1L means
     * no type filter.
     */
    private int getTotalGuidanceCount(Boolean getUnique, String guidanceKey, Long objectTypeId) {
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.eq("deactivated", false));
        if (guidanceKey != null) {
            dCrit.add(Restrictions.eq("designGuidanceKey", guidanceKey));
        }
        // Compares a Long with a long, which unboxes objectTypeId, so a null type id throws
        // NullPointerException.
        if (objectTypeId != -1L) {
            dCrit.add(Restrictions.eq("objectTypeId", objectTypeId));
        }
        // With getUnique the count is of distinct object uuids instead of rows.
        if (getUnique) {
            dCrit.setProjection(Projections.countDistinct("objectUuid"));
            return Math.toIntExact((Long) dCrit.getExecutableCriteria(getSession()).list().get(0));
        }
        // The inherited count is narrowed to int with a plain cast.
        return (int) getCountByCriteria(dCrit);
    }

    /**
     * Like getTotalGuidanceCount, with optional dismissed and guidance-type filters, where null
     * means no filter.
     */
    private int getActiveOrDismissedGuidanceCount(Boolean getUnique, String guidanceKey, Long objectTypeId, Boolean dismissed,
            DesignGuidance.GuidanceType guidanceType) {
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.eq("deactivated", false));
        // A null dismissed value counts dismissed and active rows together.
        if (dismissed != null) {
            dCrit.add(Restrictions.eq("dismissed", dismissed));
        }
        if (guidanceKey != null) {
            dCrit.add(Restrictions.eq("designGuidanceKey", guidanceKey));
        }
        if (objectTypeId != -1L) {
            dCrit.add(Restrictions.eq("objectTypeId", objectTypeId));
        }
        if (guidanceType != null) {
            dCrit.add(Restrictions.eq("guidanceType", guidanceType));
        }
        if (getUnique) {
            dCrit.setProjection(Projections.countDistinct("objectUuid"));
            return Math.toIntExact((Long) dCrit.getExecutableCriteria(getSession()).list().get(0));
        }
        return (int) getCountByCriteria(dCrit);
    }

    /**
     * Counts non-deactivated rows flagged fromInitialLoad, optionally for one object type.
     */
    private int getMigratedGuidanceCount(Long objectTypeId) {
        DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName());
        dCrit.add(Restrictions.eq("deactivated", false));
        dCrit.add(Restrictions.eq("fromInitialLoad", true));
        if (objectTypeId != -1L ) {
            dCrit.add(Restrictions.eq("objectTypeId", objectTypeId));
        }
        return (int) getCountByCriteria(dCrit);
    }

    /**
     * Turns each pair into an (objectTypeId = x, objectUuid = y) expression pair and lets
     * HibernateUtils.generateSafeAndOr group them into disjunctions.
     */
    private List<Disjunction> getSafeDisjunctions(List<TypeIdAndUuidPairEntity> keyPairs) {
        List<Pair<SimpleExpression, SimpleExpression>> andList = new ArrayList<>();
        for (TypeIdAndUuidPairEntity keyPair : keyPairs) {
            andList.add(Pair.of(Restrictions.eq("objectTypeId", keyPair.getObjectTypeId()),
                    Restrictions.eq("objectUuid", keyPair.getObjectUuid())));
        }
        return HibernateUtils.generateSafeAndOr(andList);
    }

    private Criteria buildCriteria(List<Criterion> criterionList, ProjectionList projectionList, List<Order> orderList) {
        Criteria criteria = getSession().createCriteria(getEntityName());
        // createAlias uses an inner join by default, which gives objectInfoAlias to the name and
        // modifier criteria and leaves out rows with no object info.
        criteria.createAlias(DesignGuidanceDao.OBJECT_INFO_AGGREGATED_FIELD_NAME, DesignGuidanceDao.OBJECT_INFO_ALIAS);
        for (Criterion criterion : criterionList) {
            criteria.add(criterion);
        }
        // The same ProjectionList instance is shared by every sub-query, so all sub-results have
        // the same column layout.
        criteria.setProjection(projectionList);
        for (Order order : orderList) {
            criteria.addOrder(order);
        }

        return criteria;
    }

    /**
     * Literal used in hand-built SQL for a false boolean value.
     */
    private static String falseLiteral(Session s) {
        // PostgreSQL dialects, including subclasses of PostgreSQL81Dialect, get "false"; every
        // other dialect gets "0".
        if (((SessionFactoryImplementor) s.getSessionFactory()).getDialect() instanceof PostgreSQL81Dialect) {
            return "false";
        }
        return "0";
    }

    /**
     * Tells the generic DAO base which entity class it manages.
     */
    @Override
    public Class<DesignGuidanceEntity> getEntityClass() {
        return DesignGuidanceEntity.class;
    }
}
