/*
 * Spring configuration that builds the design-guidance sink bean. The builder factory is
 * field-injected, while the state service, the enabled supplier and the list of every
 * AbstractDesignGuidancePersister bean in the context come in as method parameters.
 */
package com.torneno.designguidance;

import com.torneno.designguidance.entities.builders.DesignGuidanceBuilderFactory;
import com.torneno.designguidance.persistence.AbstractDesignGuidancePersister;
import com.torneno.designguidance.persistence.DesignGuidanceReplicationStateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DesignGuidanceSpringConfig {
  @Autowired
  private DesignGuidanceBuilderFactory designGuidanceBuilderFactory;

  /**
   * Spring fills designGuidancePersisters with all matching beans, so adding a persister bean
   * registers it with the sink without changing this method.
   */
  @Bean
  public DesignGuidanceSink designGuidanceSink(DesignGuidanceReplicationStateService replicationStateService,
                                               List<AbstractDesignGuidancePersister> designGuidancePersisters,
                                               DesignGuidanceSinkEnabledSupplier enabledSupplier){
    return new DesignGuidanceSink(designGuidanceBuilderFactory, replicationStateService, designGuidancePersisters, enabledSupplier) ;
  }
}
