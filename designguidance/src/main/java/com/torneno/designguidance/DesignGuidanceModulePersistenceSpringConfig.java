/*
 * Builds the database-backed design guidance module as Spring beans. A builder factory, a storage
 * factory working through the DaoContext, and a single metrics logger are the shared base. The
 * main service combines all three, and the metrics writer and persistence helper are built on top
 * of that service. The object info and replication state services take the factories directly
 * rather than going through the service, and the object info helper wraps the object info service.
 * Spring creates beans in the order their parameters require, so the order of the methods in the
 * class does not matter.
 */
package com.torneno.designguidance;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactoryDbImpl;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLoggerImpl;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsWriter;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperService;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoHelperServiceImpl;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoService;
import com.torneno.designguidance.persistence.DesignGuidanceObjectInfoServiceImpl;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelper;
import com.torneno.designguidance.persistence.DesignGuidancePersistenceHelperImpl;
import com.torneno.designguidance.persistence.DesignGuidanceReplicationStateService;
import com.torneno.designguidance.persistence.DesignGuidanceReplicationStateServiceImpl;
import com.torneno.designguidance.persistence.DesignGuidanceStorageFactory;
import com.torneno.designguidance.persistence.DesignGuidanceStorageFactoryDbImpl;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.designguidance.services.DesignGuidanceServiceImpl;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.services.objects.ObjectService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wires the database-backed design guidance beans. PersistenceSpringConfig is imported so that its
 * beans join this context.
 */
@Configuration
@Import({ PersistenceSpringConfig.class })
public class DesignGuidanceModulePersistenceSpringConfig {
  
  // @Primary makes this the bean injected when more than one DesignGuidanceBuilderFactory is
  // present.
  @Bean
  @Primary
  public DesignGuidanceBuilderFactory designGuidanceBuilderFactory() {
    // Spring calls this once and gives every dependent bean the same factory instance.
    return new DesignGuidanceBuilderFactoryDbImpl();
  }
  
  // Uses the same metrics logger bean as the service, since Spring beans are singletons by
  // default.
  @Bean
  @Primary
  public DesignGuidanceStorageFactory designGuidanceStorageFactory(DaoContext daoContext, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    // DaoContext must be available as a bean in the context; storage objects from this factory
    // reach the database through it.
    return new DesignGuidanceStorageFactoryDbImpl(daoContext, designGuidanceMetricsLogger);
  }
  
  // Needs both factories and the logger, so Spring creates those first.
  @Bean
  @Primary
  @Transactional
  public DesignGuidanceService designGuidanceService(DesignGuidanceBuilderFactory designGuidanceBuilderFactory, DesignGuidanceStorageFactory designGuidanceStorageFactory, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    // The service gets the same builder and storage factory instances that the object info and
    // replication state services receive.
    return new DesignGuidanceServiceImpl(designGuidanceBuilderFactory, designGuidanceStorageFactory, designGuidanceMetricsLogger);
  }

  @Bean
  public DesignGuidanceMetricsWriter designGuidanceMetricsWriter(DesignGuidanceService designGuidanceService) {
    // The writer takes the service bean, so the service and everything it needs are created first.
    return new DesignGuidanceMetricsWriter(designGuidanceService);
  }

  @Bean
  public DesignGuidancePersistenceHelper designGuidancePersistenceHelper(DesignGuidanceService designGuidanceService, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    // The helper shares the service and logger singletons rather than having its own copies.
    return new DesignGuidancePersistenceHelperImpl(designGuidanceService, designGuidanceMetricsLogger);
  }

  @Bean
  public DesignGuidanceObjectInfoService designGuidanceObjectInfoService(DesignGuidanceStorageFactory designGuidanceStorageFactory,
      DesignGuidanceBuilderFactory designGuidanceBuilderFactory, ObjectService objectService) {
    // The factories are passed in directly instead of the service. ObjectService must also be
    // available as a bean, or the context fails to start.
    return new DesignGuidanceObjectInfoServiceImpl(designGuidanceStorageFactory, designGuidanceBuilderFactory, objectService);
  }

  @Bean
  public DesignGuidanceObjectInfoHelperService designGuidanceObjectInfoHelperService(DesignGuidanceObjectInfoService designGuidanceObjectInfoService) {
    // Its only dependency is the object info service.
    return new DesignGuidanceObjectInfoHelperServiceImpl(designGuidanceObjectInfoService);
  }

  @Bean
  public DesignGuidanceReplicationStateService designGuidanceReplicationStateService(DesignGuidanceBuilderFactory designGuidanceBuilderFactory,
      DesignGuidanceStorageFactory designGuidanceStorageFactory) {
    // Like the object info service, it uses the two factories and not the main service.
    return new DesignGuidanceReplicationStateServiceImpl(designGuidanceBuilderFactory, designGuidanceStorageFactory);
  }
  
  @Bean
  public DesignGuidanceMetricsLogger designGuidanceMetricsLogger() {
    // Declared last, but it is created before the storage factory and the service because both
    // take it as a parameter. The same instance is then shared with the persistence helper.
    return new DesignGuidanceMetricsLoggerImpl();
  }
}
