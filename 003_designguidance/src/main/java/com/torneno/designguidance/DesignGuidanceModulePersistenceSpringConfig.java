package com.torneno.designguidance;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactoryDbImpl;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLogger;
import com.torneno.designguidance.monitoring.DesignGuidanceMetricsLoggerImpl;
import com.torneno.designguidance.persistence.DesignGuidanceStorageFactory;
import com.torneno.designguidance.persistence.DesignGuidanceStorageFactoryDbImpl;
import com.torneno.designguidance.services.DesignGuidanceService;
import com.torneno.designguidance.services.DesignGuidanceServiceImpl;
import com.torneno.rdbms.hb.DaoContext;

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
    return new DesignGuidanceBuilderFactoryDbImpl();
  }
  
  // Uses the same metrics logger bean as the service, since Spring beans are singletons by
  // default.
  @Bean
  @Primary
  public DesignGuidanceStorageFactory designGuidanceStorageFactory(DaoContext daoContext, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    return new DesignGuidanceStorageFactoryDbImpl(daoContext, designGuidanceMetricsLogger);
  }
  
  // Needs both factories and the logger, so Spring creates those first.
  @Bean
  @Primary
  @Transactional
  public DesignGuidanceService designGuidanceService(DesignGuidanceBuilderFactory designGuidanceBuilderFactory, DesignGuidanceStorageFactory designGuidanceStorageFactory, DesignGuidanceMetricsLogger designGuidanceMetricsLogger) {
    return new DesignGuidanceServiceImpl(designGuidanceBuilderFactory, designGuidanceStorageFactory, designGuidanceMetricsLogger);
  }
  
  @Bean
  public DesignGuidanceMetricsLogger designGuidanceMetricsLogger() {
    return new DesignGuidanceMetricsLoggerImpl();
  }
}
