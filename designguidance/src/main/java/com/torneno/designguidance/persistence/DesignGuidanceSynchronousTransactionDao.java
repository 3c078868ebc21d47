/*
 * Stores and reads synchronous transaction ids per source key through Hibernate. Reads return ids
 * strictly greater than a threshold and deletes remove ids at or below one, so one value splits a
 * source's rows cleanly. For example, with ids 5, 7 and 9 and a threshold of 7, the read returns
 * [9] and the delete removes 5 and 7.
 */
package com.torneno.designguidance.persistence;

import com.torneno.designguidance.entities.DesignGuidanceSynchronousTransactionEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Tracks the synchronous transaction ids recorded for each source key.
 */
public class DesignGuidanceSynchronousTransactionDao extends GenericDaoHbImpl<DesignGuidanceSynchronousTransactionEntity, Long>
    implements DesignGuidanceSynchronousTransactionStorage<DesignGuidanceSynchronousTransactionEntity> {

  private static final Logger LOG = Logger.getLogger(DesignGuidanceSynchronousTransactionDao.class);

  public DesignGuidanceSynchronousTransactionDao(DaoContext daoContext) {
    super(daoContext);
  }

  public ImmutableList<Long> getSynchronousReplicationTxnIds(String sourceKey, long sinceTxnId) {
    DetachedCriteria dCrit = DetachedCriteria.forEntityName(getEntityName(), "designGuidanceSyncReplTrans");
    dCrit.add(Restrictions.eq("sourceKey", sourceKey));
    dCrit.add(Restrictions.gt("txnId", sinceTxnId));
    // The projection makes each result row the bare txnId value, which is why the list is cast to
    // List<Long>.
    dCrit.setProjection(Projections.property("txnId"));

    List<Long> txnIds = (List<Long>) dCrit.getExecutableCriteria(getSession()).list();
    // A null list is turned into an empty list, so callers always get a non-null ImmutableList.
    if (txnIds == null) {
      return ImmutableList.of();
    }

    return ImmutableList.copyOf(txnIds);
  }

  @SuppressFBWarnings(value = "SQL_INJECTION_HIBERNATE", justification = "false positive")
  public void deleteSynchronousReplicationsSafeForDelete(String sourceKey, long beforeTxnId) {
    Session s = getSession();
    // Runs as a bulk HQL delete, without loading the entities. Only the entity name is joined into
    // the string; sourceKey and beforeTxnId are bound as parameters.
    Query query = s.createQuery("delete " + getEntityName() + " where sourceKey=:sourceKey and txnId <=:beforeTxnId");
    query.setParameter("sourceKey", sourceKey);
    query.setParameter("beforeTxnId", beforeTxnId);
    // executeUpdate returns the number of rows removed, and it is used only in the debug message.
    int deleted = query.executeUpdate();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Deleted " + deleted + " old synchronous transactions for source: " + sourceKey);
    }
  }

  /**
   * Tells the generic Hibernate base class which entity type this DAO manages.
   */
  public Class<DesignGuidanceSynchronousTransactionEntity> getEntityClass() {
    return DesignGuidanceSynchronousTransactionEntity.class;
  }
}
