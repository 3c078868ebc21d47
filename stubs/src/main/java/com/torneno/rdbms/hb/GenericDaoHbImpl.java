// Stand-in for the host platform's generic Hibernate DAO, which is not available here.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.SpringDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;

/**
 * Hibernate DAO for the entity of getEntityClass(), working in the session of the running
 * transaction.
 */
public abstract class GenericDaoHbImpl<T, ID extends Serializable> implements SpringDao<T, ID> {
  private final DaoContext daoContext;

  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  public abstract Class<T> getEntityClass();

  public Session getSession() {
    return daoContext.getSession();
  }

  /** The entity name for HQL and criteria; needs no session, so subclass constructors may call it. */
  public String getEntityName() {
    return getEntityClass().getName();
  }

  /** The identifier of an entity, whether managed or detached. */
  public Object getIdentifier(T entity) {
    return getSession().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
  }

  @Override
  @SuppressWarnings("unchecked")
  public ID create(T entity) {
    return (ID) getSession().save(entity);
  }

  @Override
  public T get(ID id) {
    return getSession().get(getEntityClass(), id);
  }

  /** The entities with these identifiers; missing ones are left out. */
  public List<T> get(Set<ID> ids) {
    if (ids.isEmpty()) {
      return new ArrayList<>();
    }
    return getSession().byMultipleIds(getEntityClass()).multiLoad(new ArrayList<>(ids)).stream()
        .filter(Objects::nonNull).collect(Collectors.toList());
  }

  public List<T> getAll() {
    return getSession().createQuery("from " + getEntityName(), getEntityClass()).list();
  }

  /** A managed entity is written at flush; a detached one is merged into the session. */
  @Override
  public void update(T entity) {
    if (!getSession().contains(entity)) {
      merge(entity);
    }
  }

  @SuppressWarnings("unchecked")
  public T merge(T entity) {
    return (T) getSession().merge(entity);
  }

  /** Throws ObjectNotFoundException when no entity has this identifier. */
  @Override
  public void delete(ID id) {
    getSession().delete(getSession().load(getEntityClass(), id));
  }

  public void delete(Set<ID> ids) {
    ids.forEach(this::delete);
  }

  @Override
  public void deleteAll() {
    getSession().createQuery("delete from " + getEntityName()).executeUpdate();
  }

  @Override
  public long count() {
    return (Long) getSession().createQuery("select count(*) from " + getEntityName()).uniqueResult();
  }

  public void flush() {
    getSession().flush();
  }

  @SuppressWarnings("unchecked")
  public T getUniqueResultByCriteria(DetachedCriteria criteria) {
    return (T) criteria.getExecutableCriteria(getSession()).uniqueResult();
  }

  @SuppressWarnings("unchecked")
  public List<T> getListByCriteria(DetachedCriteria criteria) {
    return criteria.getExecutableCriteria(getSession()).list();
  }

  /** Counts the rows the criteria match; replaces any projection the criteria had. */
  public long getCountByCriteria(DetachedCriteria criteria) {
    criteria.setProjection(Projections.rowCount());
    return (Long) criteria.getExecutableCriteria(getSession()).uniqueResult();
  }
}
