/*
 * Joins ManagerConfig and FileDBConfig into one type, adding no members.
 */
package jeus.sessionmanager.standard;

import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.distributed.FileDBConfig;

public interface LightSessionManagerConfig extends ManagerConfig, FileDBConfig{
}
