package jeus.deploy.deployer.description.type;

/**
 * How the modules of an application get their class loaders: one loader shared by all modules,
 * or one loader a module.
 */
public enum ClassLoading {
    SHARED,
    ISOLATED
}
