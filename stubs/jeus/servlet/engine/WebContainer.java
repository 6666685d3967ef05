/*
 * Stand-in for jeus.servlet.engine.WebContainer, the web (servlet) engine, which is not in this
 * tree. Server.createEngine creates it by name for the "web" engine type; it starts and stops, and
 * a web module given to it for deployment is refused with a message that says it is a stand-in.
 */
package jeus.servlet.engine;

import java.util.List;
import javax.management.ObjectName;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.DeployerFactory;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.server.JeusEngine;

public class WebContainer implements JeusEngine {
    private volatile boolean running;

    public void validateEngine() {
    }

    public void createEngine(List<String> jeusArgs) {
        DeploymentAdministrator.getInstance().setWebModuleDeployerFactory(new DeployerFactory() {
            public AbstractDeployer createDeployer(String deploymentAppName, String packagedTime,
                    ObjectName realParent, ObjectName representativeParent, boolean isUpdate) {
                throw new UnsupportedOperationException("the web container of this server is a stand-in: web module "
                        + deploymentAppName + " is not deployed");
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    public void startEngine() {
        running = true;
    }

    public void notifyServerShutdown() {
    }

    public void blockNewRequests() {
    }

    public long stopEngine(long shutdownTimeout) {
        running = false;
        return shutdownTimeout;
    }

    public void destroyEngine() {
        running = false;
    }
}
