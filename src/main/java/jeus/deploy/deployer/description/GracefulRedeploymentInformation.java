/*
 * Carries three values about graceful redeployment of an application: whether it is supported, an
 * index string and a packaged-time string, each set and read through plain accessors.
 */
package jeus.deploy.deployer.description;

public class GracefulRedeploymentInformation {
    private boolean gracefulRedeploymentSupported;
    private String applicationIndex;
    private String applicationPackagedTime;

    /**
     * Public constant for use by callers; this class never assigns it, so applicationIndex stays
     * null until its setter runs.
     */
    public static final String DEFAULT_APPLICATION_INDEX = "-1";

    public void setApplicationIndex(String applicationIndex) {
        this.applicationIndex = applicationIndex;
    }

    public String getApplicationIndex() {
        return applicationIndex;
    }

    public void setApplicationPackagedTime(String applicationTime) {
        applicationPackagedTime = applicationTime;
    }

    public String getApplicationPackagedTime() {
        return applicationPackagedTime;
    }

    public void setIsGracefulRedeploymentSupported(boolean gracefulRedeploymentUsed) {
        gracefulRedeploymentSupported = gracefulRedeploymentUsed;
    }

    public boolean isGracefulRedeploymentSupported() {
        return gracefulRedeploymentSupported;
    }
}
