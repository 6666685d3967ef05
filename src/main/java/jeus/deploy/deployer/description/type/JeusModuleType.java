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

    private final ModuleType moduleType;

    JeusModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    /**
     * The deployment API module type of a module type; null for null.
     */
    public static ModuleType getModuleType(JeusModuleType type) {
        return type == null ? null : type.moduleType;
    }

    /**
     * The module type of a deployment API module type; null when it has none.
     */
    public static JeusModuleType getJeusModuleType(ModuleType moduleType) {
        for (JeusModuleType type : values()) {
            if (type.moduleType.equals(moduleType)) {
                return type;
            }
        }
        return null;
    }
}
