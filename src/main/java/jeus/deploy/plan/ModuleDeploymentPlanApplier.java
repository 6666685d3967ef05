package jeus.deploy.plan;

import java.io.File;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.util.server.JeusEnvironment;

/**
 * Base for plan appliers of modules; the EAR deployer reference of the ModuleDeployer decides
 * between standalone and EAR-embedded handling.
 */
public abstract class ModuleDeploymentPlanApplier extends DeploymentPlanApplier {
	

	public ModuleDeploymentPlanApplier(AbstractDeployer deployer) {
		super(deployer);
	}

	/**
	 * Determine dd URIs for each of standard dd and JEUS dd file
	 */
	@Override
	public void determineDDURI() {

		/*
		 * A module in a J2EE app and a standalone module 
		 * must be treated differently in some parts of their deployment.
		 */
		if (((ModuleDeployer) deployer).getEARDeployer() == null) { // standalone module deployment
			// A standalone module is its own root, so the descriptor URI is just its location
			// inside the module.
			standardDDURI = standardDDLocation;
			jEUSDDURI = jEUSDDLocation;
		} else { // in a ear module
			// An exploded module is addressed as a plain subdirectory of the module URI.
			if (((ModuleDeployer) deployer).getIsDirectoryModeModule() == true) { // directory-type module
				standardDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + standardDDLocation;
				jEUSDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + jEUSDDLocation;
			} else { // archive-type module
				// A packed module uses "!" to mark a path inside the archive, e.g.
				// "ejb.jar!/META-INF/ejb-jar.xml".
				standardDDURI = ((ModuleDeployer) deployer).getModuleUri() + "!" + File.separator + standardDDLocation;
				jEUSDDURI = ((ModuleDeployer) deployer).getModuleUri() + "!" + File.separator + jEUSDDLocation;
			}
		}
	}
	
	/**
	 * Determine deployment plan's location and file
	 */
	@Override
	public void determineDeploymentPlanPath() {
		if (((ModuleDeployer) deployer).getEARDeployer() == null) { // standalone
			// Standalone modules keep their plan under the deployed directory in a folder named by
			// their own application ID.
			jEUSDeploymentPlanPath = JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator +
					deployer.getApplicationDeploymentDescription().getApplicationId() + File.separator +
					deployer.getApplicationDeploymentDescription().getDeploymentPlanName();
		} else { // in a ear module
			// An EAR module reads the plan of its enclosing EAR, so every module in the EAR shares
			// one plan file.
			EARDeployer earDeployer = ((ModuleDeployer) deployer).getEARDeployer();
			jEUSDeploymentPlanPath = JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator +
					earDeployer.getApplicationDeploymentDescription().getApplicationId() + File.separator +
					earDeployer.getApplicationDeploymentDescription().getDeploymentPlanName();
		}
		
		// Path concatenation never yields null, so the file object is always created here.
		if (jEUSDeploymentPlanPath != null) {
			jEUSDeploymentPlanFile = new File(jEUSDeploymentPlanPath);
		}
	}

}
