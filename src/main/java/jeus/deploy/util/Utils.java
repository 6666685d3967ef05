/*
 * Reports whether a file or directory named after the application ID exists under the current
 * domain's downloaded staging directory.
 */
package jeus.deploy.util;

import java.io.File;

import jeus.util.server.JeusEnvironment;

public class Utils {
    public static boolean isStagingApplication(String applicationId) {
        String stagingFileName = JeusEnvironment.currentDomain().getDownloadedStagingDirName() +
                File.separator + applicationId;
        File stagingFile = new File(stagingFileName);

        if (stagingFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
