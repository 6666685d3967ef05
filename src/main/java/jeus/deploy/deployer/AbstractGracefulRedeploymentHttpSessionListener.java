/*
 * Declares a session listener that reports its live session count and takes a graceful undeployer.
 */
package jeus.deploy.deployer;

import javax.servlet.http.HttpSessionListener;

public interface AbstractGracefulRedeploymentHttpSessionListener extends HttpSessionListener {
    int getCurrentSessionCount();

    void setGracefulUndeployer(GracefulUndeployer earGracefulUndeployer);
}
