/*
 * Turns the JAXB session-cluster and cluster settings into lookup structures: a map from cluster
 * name or specific scope key to a defaulted SessionClusterConfigType, a set of declared scope
 * names, a property table and an optional placeholder deployed-application entry. The constructor
 * runs initByJaxb once, and every getter afterwards only reads that state. Specific scopes are
 * stored under their name plus a suffix, so a scope and a cluster with the same name get separate
 * entries. Callers pick the key form by calling getSessionClusterConfigJaxb or
 * getSpecificScopeClusterConfigJaxb. Properties must be loaded before initDummyDeployApplication
 * runs, because it reads one of them.
 */
package jeus.descriptor.sessioncluster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import jeus.util.XmlUtils;
import jeus.util.properties.JeusSessionClusterProperties;
import jeus.util.properties.JeusSessionManagerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ApplicationTypeType;
import jeus.xml.binding.jeusDD.ClassloadingType;
import jeus.xml.binding.jeusDD.ClusterModeType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.PassivationTriggerType;
import jeus.xml.binding.jeusDD.PassivationType;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;
import jeus.xml.binding.jeusDD.SessionClusterType;
import jeus.xml.binding.jeusDD.SpecificScopeClusterType;
import jeus.xml.binding.jeusDD.SpecificScopeClustersType;

public class SessionClusterDescriptor {
	@Getter
	private SessionClusterType sessionClusterType;

	/**
	 * Appended to a specific scope name to form its map key; for example, scope "app1" is stored
	 * and looked up as "app1.Specific".
	 */
	private static final String SPECIFIC_SCOPE_POST_FIX = ".Specific";

	/**
	 * Filled with defaults first and then overridden by the <properties> entries; getProperty
	 * reads it with a type cast.
	 */
	private Hashtable<String, Object> configurationMap = new Hashtable<String, Object>();
	/**
	 * Keyed by cluster name or by scope name plus the suffix. Every value has already passed
	 * through fillDefaultSessionClusterConfig, and entries without their own config share the
	 * single common config instance.
	 */
	private Map<String, SessionClusterConfigType> sessionClusterConfigTypeMap = new HashMap<String, SessionClusterConfigType>();
	private Set<String> specificSessionClusterNames = new HashSet<String>();
	/**
	 * Stays null unless the receive-backup-despite-no-deploy property is true.
	 */
	private DeployedApplicationType dummyDeployForDomainWide = null;

	public SessionClusterDescriptor(SessionClusterType configJaxb, ClustersType clustersJaxb) {
		initByJaxb(configJaxb, clustersJaxb);
	}

	private void initByJaxb(SessionClusterType sessionClusterType, ClustersType clustersJaxb) {
		// When <session-cluster> is missing,
		// XmlUtils.fillDefault() does not work.
		if (sessionClusterType == null) {
			sessionClusterType = new SessionClusterType();
		}

		//fill common session-cluster-config
		SessionClusterConfigType commonSessionClusterConfig = fillDefaultSessionClusterConfig(sessionClusterType.getCommonClusterConfig());
		// The common config is filled first because scopes and clusters that have no config of
		// their own reuse this same object.
		sessionClusterType.setCommonClusterConfig(commonSessionClusterConfig);

		//prepare specific-scope-clusters
		if (sessionClusterType.isSetSpecificScopeClusters()) {
			SpecificScopeClustersType sessionClusters = sessionClusterType.getSpecificScopeClusters();

			List<SpecificScopeClusterType> scopeClusterTypeList = sessionClusters.getSpecificScope();
			for (SpecificScopeClusterType specificScopeClusterType : scopeClusterTypeList) {
				String scopeName = specificScopeClusterType.getName();
				// The name is recorded even when the scope has no config of its own, so
				// getAllSpecificSessionClusterNames lists every declared scope.
				specificSessionClusterNames.add(scopeName);

				if (specificScopeClusterType.isSetSessionClusterConfig()) {
					SessionClusterConfigType specificClusterConfig =
							fillDefaultSessionClusterConfig(specificScopeClusterType.getSessionClusterConfig());

					scopeName += SPECIFIC_SCOPE_POST_FIX;
					sessionClusterConfigTypeMap.put(scopeName, specificClusterConfig);
				} else {
					scopeName += SPECIFIC_SCOPE_POST_FIX;
					// The shared common instance is stored, so a change to it shows up under every
					// key that reuses it.
					sessionClusterConfigTypeMap.put(scopeName, commonSessionClusterConfig);
				}
			}
		}

		// Defaults go in first, so applyClusterPropertySettings only overrides the keys given in
		// the XML.
		JeusSessionClusterProperties.initDefaultPropertyValue(configurationMap);
		if (sessionClusterType.isSetProperties()) {
			JeusSessionClusterProperties.applyClusterPropertySettings(configurationMap,
					sessionClusterType.getProperties().getProperty());
		}

		// The result of fillDefault is stored as the field that all later getters read.
		this.sessionClusterType = XmlUtils.fillDefault(sessionClusterType);

		//Init dummyApplicationType
		initDummyDeployApplication();

		// With no cluster definitions, the map holds only the specific scope keys, so
		// getSessionClusterConfigJaxb returns null for any cluster name.
		if (clustersJaxb == null) {
			return;
		}

		List<ClusterType> clusterList = clustersJaxb.getCluster();
		for (ClusterType clusterType : clusterList) {
			String ClusterName = clusterType.getName();

			if (clusterType.isSetSessionClusterConfig()) {
				// A cluster's own config is passed through fillDefaultSessionClusterConfig, the
				// same as scope configs.
				sessionClusterConfigTypeMap.put(ClusterName, fillDefaultSessionClusterConfig(clusterType.getSessionClusterConfig()));
			} else {
				sessionClusterConfigTypeMap.put(ClusterName, commonSessionClusterConfig);
			}
		}
	}

	public Hashtable<String, Object> getProperties() {
		return configurationMap;
	}

	public boolean isDomainWideSessionCluster() {
		return (sessionClusterType.getClusterMode() == ClusterModeType.DOMAIN_WIDE);
	}

	public Set<String> getAllSpecificSessionClusterNames() {
		return specificSessionClusterNames;
	}

	private SessionClusterConfigType getSessionClusterConfigJaxb(String scope, boolean specificScope) {
		if (specificScope) {
			scope += SPECIFIC_SCOPE_POST_FIX;
		}

		return sessionClusterConfigTypeMap.get(scope);
	}

	public SessionClusterConfigType getCommonClusterConfigJaxb() {
		return sessionClusterType.getCommonClusterConfig();
	}

	public SessionClusterConfigType getSessionClusterConfigJaxb(String scope) {
		return getSessionClusterConfigJaxb(scope, false);
	}

	public SessionClusterConfigType getSpecificScopeClusterConfigJaxb(String scope) {
		return getSessionClusterConfigJaxb(scope, true);
	}

	public boolean isExcludeDasInCluster() {
		return sessionClusterType.getExcludeDasInCluster();
	}

	public String getSessionManagerProvider() {
		// A value set in JeusSessionManagerProperties takes precedence over the descriptor's own
		// setting.
		if (JeusSessionManagerProperties.SESSION_MANAGER_PROVIDER != null) {
			return JeusSessionManagerProperties.SESSION_MANAGER_PROVIDER;
		}

		return sessionClusterType.getSessionManagerProvider();
	}

	public String getStickyEncodingRule() {
		return sessionClusterType.getStickyEncodingRule().value();
	}

	public <T> T getProperty(String key, Class<T> type) {
		// Returns null for an absent key. Class.cast throws ClassCastException if the stored value
		// has another type.
		return type.cast(configurationMap.get(key));
	}

	/**
	 * Passivation and its trigger are ensured before XmlUtils.fillDefault so that both nested
	 * objects exist in the result. A null input yields a fresh config, and existing passivation
	 * and trigger objects are kept rather than replaced.
	 */
	public static SessionClusterConfigType fillDefaultSessionClusterConfig(SessionClusterConfigType sessionClusterConfig) {
		if (sessionClusterConfig == null) {
			sessionClusterConfig = new SessionClusterConfigType();
		}

		PassivationType passivationType;
		PassivationTriggerType passivationTriggerType;

		if (sessionClusterConfig.isSetPassivation()) {
			passivationType = sessionClusterConfig.getPassivation();
			if (passivationType.isSetTrigger()) {
				passivationTriggerType = passivationType.getTrigger();
			} else {
				passivationTriggerType = new PassivationTriggerType();
			}
		} else {
			passivationType = new PassivationType();
			passivationTriggerType = new PassivationTriggerType();
		}

		// The trigger is set back even when it was already present, which is harmless and keeps a
		// single path for all three cases.
		passivationType.setTrigger(passivationTriggerType);
		sessionClusterConfig.setPassivation(passivationType);

		return XmlUtils.fillDefault(sessionClusterConfig);
	}

	/**
	 * Builds a WAR entry with id "domainwide_backup", targeted only at the current server and
	 * using isolated classloading.
	 */
	private void initDummyDeployApplication() {
		Boolean forceDeploy = getProperty("jeus.sessionmanager.receive.backup.despite.no.deploy", Boolean.class);
		if (forceDeploy) {
			dummyDeployForDomainWide = new DeployedApplicationType();

			ApplicationTargetType targetServer = new ApplicationTargetType();
			targetServer.setName(JeusEnvironment.getCurrentServerName());
			List<ApplicationTargetType> target = new ArrayList<ApplicationTargetType>();
			target.add(targetServer);

			dummyDeployForDomainWide.setId("domainwide_backup");
			dummyDeployForDomainWide.setPath(
					JeusEnvironment.currentServerContext().getSystemAppsDirPath() + File.separator + "domainwide_backup" + ".war");
			dummyDeployForDomainWide.setType(ApplicationTypeType.WAR);
			dummyDeployForDomainWide.setTargetServer(target);
			dummyDeployForDomainWide.setClassloading(ClassloadingType.ISOLATED);

			XmlUtils.fillDefault(dummyDeployForDomainWide);
		}
	}

	public DeployedApplicationType getDummyApplicationType() {
		return dummyDeployForDomainWide;
	}
}
