// Stand-in for the host platform's Hibernate DAO context, which is not available here.
package com.torneno.rdbms.hb;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;

/** Hands the DAOs the Hibernate session of the running Spring transaction. */
public class DaoContext {
  private final EntityManagerFactory entityManagerFactory;

  public DaoContext(EntityManagerFactory entityManagerFactory) {
    this.entityManagerFactory = entityManagerFactory;
  }

  public Session getSession() {
    EntityManager em = EntityManagerFactoryUtils.getTransactionalEntityManager(entityManagerFactory);
    if (em == null) {
      throw new IllegalStateException("No transaction is active: DAO calls must run inside one");
    }
    return em.unwrap(Session.class);
  }
}
