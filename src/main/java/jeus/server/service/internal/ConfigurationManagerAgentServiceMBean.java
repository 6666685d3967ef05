package jeus.server.service.internal;

import java.util.List;
import java.util.Map;

import jeus.server.service.JEUSServiceMBean;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.util.JeusBindingInterface;

public interface ConfigurationManagerAgentServiceMBean extends JEUSServiceMBean {
    public static final String J2EE_TYPE = "JeusService";

    public static final String JEUS_TYPE = "ConfigurationManagerAgentService";

    /**
     * Key of the parent MBean, used when this service's MBean is created.
     */
    public static final String parentKeyMap[] = {"J2EEServer"};

    /**
     * Compare the contents of the Object and applies the changes (added,
     * changed, deleted)
     * <p>
     * Always return Map.
     *
     * @return Map<ConfigurationType,ConfigurationChange>
     */
    Map<ConfigurationType, ConfigurationChange> activate(
            Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
            Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
            Map<ConfigurationType, List<String>> queryList);

    /**
     * Compare the contents of the Object and applies the changes (added,
     * changed, deleted)
     * <p>
     * Always return Map.
     *
     * @return Map<ConfigurationType,ConfigurationChange>
     */
    Map<ConfigurationType, ConfigurationChange> activate(
            Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
            Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
            Map<ConfigurationType, List<String>> queryList, Map<ConfigurationType, Long> xmlFileLMTs,
            Map<String, Object> changes);

    /**
     * Just load the up-to-date file only.
     */
    boolean loadConfigurations();

    /**
     * Update run-time domain status to the given configuration.
     */
    void resynchronizeConfigurations(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                     Map<ConfigurationType, JeusBindingInterface> afterRootTypes);

    /**
     * returns the configuration of current running servers
     */
    JeusBindingInterface getServerRunningConfig();
}
