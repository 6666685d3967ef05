package jeus.deploy.deployer.description.type;

import javax.enterprise.deploy.shared.ModuleType;

/**
 * The kinds of Java EE module the server deploys, each matched to its deployment API module
 * type.
 */
public enum JeusModuleType {
    EAR(ModuleType.EAR),
    EJB(ModuleType.EJB),
    WAR(ModuleType.WAR),
    RAR(ModuleType.RAR),
    CAR(ModuleType.CAR);

    /**
     * Each constant maps to the deployment API constant of the same name, fixed when the enum is
     * loaded.
     */
    private final ModuleType moduleType;

    JeusModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * The deployment API module type of a module type; null for null.
     */
    public static ModuleType getModuleType(JeusModuleType type) {
        return type == null ? null : type.moduleType;
    }
}
