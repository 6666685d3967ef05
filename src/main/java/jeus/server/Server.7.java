package jeus.server;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import jeus.deploy.RegisteredFileNotFoundException;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.security.base.SecurityCommonService;
import jeus.server.filetransfer.FileSynchronizer;
import jeus.util.FileMonitor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.JeusJAXBException;

public class Server implements FileMonitor {

    protected static JeusLogger logger;

    private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();

    private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<>();

    private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<>();

    /**
     * Downloads several applications in parallel on the system pool, then determines their
     * descriptions one by one in the given application order.
     */
    private class DownloadAppTask {
        private final List<ApplicationDeploymentDescription> downloadApplicationList;
        private final List<ApplicationDeploymentDescription> noDownloadApplicationList;
        private final List<String> orderedAppID;
        private final ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

        /**
         * Constructor of DownloadAppTask.
         */
        DownloadAppTask(List<ApplicationDeploymentDescription> downloadAppList,
                               List<ApplicationDeploymentDescription> noDownloadAppList,
                               List<String> orderedAppID) {
            this.downloadApplicationList = downloadAppList;
            this.noDownloadApplicationList = noDownloadAppList;
            this.orderedAppID = orderedAppID;
        }

        /**
         * Compute ApplicationDeploymentDescription List.
         *
         * @return List of ApplicationDeploymentDescription
         */
        List<ApplicationDeploymentDescription> compute() {
            // Result holds exactly one entry per id in orderedAppID, in that order, and an entry
            // is null when the id was in neither list or its download failed.
            List<ApplicationDeploymentDescription> appDDListResult = new LinkedList<>();
            Map<String, ApplicationDeploymentDescription> downResult = new HashMap<>();
            List<Future<Map<String, ApplicationDeploymentDescription>>> appFutures = new LinkedList<>();

            SecurityCommonService.loginCodeSubjectWithRuntimeException();

            try {
                // The synchronizer is prepared for the number of downloads about to be submitted,
                // and always cleared again in the finally block.
                FileSynchronizer.bootTimeInit(downloadApplicationList.size(), JeusEnvironment.currentServerContext().getDasHostInfo());

                for (ApplicationDeploymentDescription appDD : downloadApplicationList) {
                    appFutures.add(systemThreadPool.submit(new InnerDownloadAppTask(appDD)));
                }

                // Futures are awaited in submission order. The first one that fails ends the loop,
                // so results from futures after it are not collected and their ids stay absent.
                for (Future<Map<String, ApplicationDeploymentDescription>> f : appFutures) {
                    downResult.putAll(f.get());
                }
            } catch (InterruptedException ignore) {

            } catch (ExecutionException ignore) {

            } catch (Throwable e) {
                throw e;
            } finally {
                // Everything below runs even after an exception, so ids that were downloaded are
                // still determined and the result list is still built.
                postAppDown();
                // Descriptions are determined sequentially in orderedAppID order rather than
                // inside the pool tasks. An id whose download failed maps to null and is skipped
                // here.
                for (String id : orderedAppID) {
                    ApplicationDeploymentDescription description = downResult.get(id);
                    if (description == null) {
                        continue;
                    }
                    try {
                        DeploymentAdministrator.getInstance().determineApplicationDeploymentDescription(description, false);
                    } catch (Exception e) {
                        // A failure on one application is recorded and the loop goes on with the
                        // next.
                        handleExceptionOnDownloadApplication(e, description);
                    }
                }

                // Applications that needed no download are added only after the determine loop, so
                // they are not determined here.
                for (ApplicationDeploymentDescription app : noDownloadApplicationList) {
                    downResult.put(app.getApplicationId(), app);
                }

                for (String id : orderedAppID) {
                    appDDListResult.add(downResult.get(id));
                }

                // Pairs with the login at the start of compute.
                SecurityCommonService.logoutWithRuntimeException();
            }

            return appDDListResult;
        }

        private void postAppDown() {
            FileSynchronizer.bootTimeClear();
        }
    }

    /**
     * Runs on a pool thread, so it logs in and out itself around the download.
     */
    private class InnerDownloadAppTask implements Callable<Map<String, ApplicationDeploymentDescription>> {
        private final ApplicationDeploymentDescription appDD;

        InnerDownloadAppTask(ApplicationDeploymentDescription appDD) {
            this.appDD = appDD;
        }

        @Override
        public Map<String, ApplicationDeploymentDescription> call() {
            Map<String, ApplicationDeploymentDescription> result = new HashMap<>();
            ApplicationDeploymentDescription resultDD = null;

            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                resultDD = downloadApplicationOnly(appDD, true);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
            // The value is null when the download failed. That failure has already been recorded
            // as failed to distribute.
            result.put(appDD.getApplicationId(), resultDD);
            return result;
        }
    }

    private ApplicationDeploymentDescription downloadApplication(ApplicationDeploymentDescription appDD, boolean needToDownload) {
        try {
            deploymentAdministrator.downloadAppFile(appDD, true, needToDownload);
            return deploymentAdministrator.determineApplicationDeploymentDescription(appDD, false);
        } catch (Exception e) {
            handleExceptionOnDownloadApplication(e, appDD);
        }

        return null;
    }

    /**
     * Downloads without determining the description, which DownloadAppTask does later in order.
     * Returns null on failure.
     */
    private ApplicationDeploymentDescription downloadApplicationOnly(ApplicationDeploymentDescription appDD, boolean needToDownload) {
        try {
            deploymentAdministrator.downloadAppFile(appDD, true, needToDownload);
            return appDD;
        } catch (Exception e) {
            handleExceptionOnDownloadApplication(e, appDD);
        }

        return null;
    }

    /**
     * Logs a failed download and records the application as failed to distribute.
     */
    private void handleExceptionOnDownloadApplication(Exception e, ApplicationDeploymentDescription appDD) {
        if (e instanceof RegisteredFileNotFoundException) {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28, appDD.getApplicationId(), e.toString());
        } else if (e.getCause() instanceof JeusJAXBException) {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._28_LEVEL, JeusMessage_Deploy._28, appDD.getApplicationId(), "WARNING: This application is a previous version. Deploy it using the upgrade(-u) option.");
        } else {
            DeploymentAdministrator.getLogger().log(JeusMessage_Deploy._27_LEVEL, JeusMessage_Deploy._27, appDD.getApplicationId(), e);
        }

        if (!failedToDistributeApplicationList.contains(appDD)) {
            failedToDistributeApplicationList.add(appDD);
        }

        if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
            logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, appDD.getApplicationId(), e);
        }
    }

    /**
     * handle distribute, distribute list entry and failed-distribute list entry
     */
    private void innerSingleDistribute(ApplicationDeploymentDescription appDD) {
        // Every Throwable is caught, so one failed distribution only marks this application as
        // failed and does not propagate.
        try {
            deploymentAdministrator.distribute(appDD, true);
            appDD.setApplicationState(ApplicationState.DISTRIBUTED);

            // The contains check keeps the distributed list free of duplicates when the same
            // application is distributed again.
            if (!distributedApplicationList.contains(appDD)) {
                distributedApplicationList.add(appDD);
            }

            // remove returns true only if the application had failed before, so the recovery
            // message is logged only on a retry that succeeds.
            if (failedToDistributeApplicationList.remove(appDD)) {
                if (logger.isLoggable(JeusMessage_Server._309_LEVEL)) {
                    logger.log(JeusMessage_Server._309_LEVEL, JeusMessage_Server._309, appDD.getApplicationId());
                }
            }
        } catch (Throwable t) {
            if (!failedToDistributeApplicationList.contains(appDD)) {
                failedToDistributeApplicationList.add(appDD);
            }

            if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
                logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, appDD.getApplicationId(), t);
            }
        }
    }

}
