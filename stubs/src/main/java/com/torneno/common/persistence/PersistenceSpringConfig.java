// Stand-in for the host platform's persistence set-up, which is not available here.
package com.torneno.common.persistence;

import com.torneno.rdbms.hb.DaoContext;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.OptimisticLockException;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaDialect;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * JPA with Hibernate over the entities under com.torneno.designguidance, their schema made from
 * the mappings, and annotation-driven transactions. The database comes from the setting
 * designguidance.db.url, by default H2 in memory in MariaDB mode.
 */
@Configuration
@EnableTransactionManagement
public class PersistenceSpringConfig {
  public static final String DB_URL_PROPERTY = "designguidance.db.url";
  private static final String DEFAULT_DB_URL = "jdbc:h2:mem:designguidance;MODE=MariaDB;DB_CLOSE_DELAY=-1";

  @Bean
  public DataSource designGuidanceDataSource(Environment environment) {
    return new DriverManagerDataSource(environment.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL));
  }

  @Bean
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource designGuidanceDataSource) {
    LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setDataSource(designGuidanceDataSource);
    factory.setPackagesToScan("com.torneno.designguidance");
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    // A lost optimistic lock keeps its JPA translation, JpaOptimisticLockingFailureException.
    factory.setJpaDialect(new HibernateJpaDialect() {
      @Override
      public DataAccessException translateExceptionIfPossible(RuntimeException ex) {
        return ex instanceof OptimisticLockException
            ? EntityManagerFactoryUtils.convertJpaAccessExceptionIfPossible(ex) : super.translateExceptionIfPossible(ex);
      }
    });
    Properties properties = new Properties();
    properties.setProperty("hibernate.hbm2ddl.auto", "update");
    factory.setJpaProperties(properties);
    return factory;
  }

  @Bean
  public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
    return new JpaTransactionManager(entityManagerFactory);
  }

  @Bean
  public DaoContext daoContext(EntityManagerFactory entityManagerFactory) {
    return new DaoContext(entityManagerFactory);
  }
}
