package jeus.sessionmanager;

/**
 * The settings a session manager is created with. Each kind of manager has its own sub-interface
 * (central, distributed, light); SessionManagerFactory picks the manager by the type it is given.
 */
public interface ManagerConfig {
}
