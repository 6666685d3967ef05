/*
 * Backs up the current domain as a zip archive named after the domain with a _packed.zip suffix.
 * startService copies the backup settings from the domain descriptor into the singleton's fields,
 * and the setters can change them later. backupDomain hands a snapshot of those settings to a
 * backupWork scheduled on the system thread pool and waits for it to finish. The work zips the
 * files under the domain root, skipping some directories and lock files, and adds nodes.xml from
 * the domains directory; when the target is another node it sends the archive there through
 * NodeManagerService and deletes the local copy. Failures are collected in a map keyed by target
 * node, and an empty map means success.
 */
package jeus.server.service.internal;

import static jeus.security.base.SecurityCommonService.getCurrentSubject;
import static jeus.security.base.SecurityCommonService.loginWithRuntimeException;
import static jeus.security.base.SecurityCommonService.logoutWithRuntimeException;
import static jeus.util.message.JeusMessage_Domain.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.node.NodeManagerService;
import jeus.security.base.Subject;
import jeus.server.service.JeusLifeCycleService;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;
import jeus.util.pool.WorkException;
import jeus.util.pool.WorkItem;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DomainBackupType;

public class DomainBackupService implements JeusLifeCycleService {
    private static final String DOMAIN_ROOT_DIR = JeusEnvironment.currentDomain().getRootPath();
    /**
     * Entry names inside the archive are paths relative to DOMAINS_DIR, so DOMAIN_ROOT_DIR has to
     * lie beneath it for the substring in zipAllFiles to work.
     */
    private static final String DOMAINS_DIR = JeusEnvironment.currentServerContext().getDomainsDir();
    private static final String DIR_SEPARATOR_FOR_ZIP = "/";
    /**
     * Marker passed to the target node in place of a directory when a remote backup has no backup
     * directory configured.
     */
    private static final String NULL_DIR_PATH = "_null_dir_path_";
    private static final String NODES_XML = "nodes.xml";

    /**
     * Each backupDomain call passes these values to a new backupWork, so a change made by
     * startService or a setter takes effect at the next backup, not during one already running.
     */
    private boolean backupOnBoot = false;
    private String targetNode;
    private String backupDir;

    /**
     * The file name is the same on every run, so each local backup to the same directory
     * overwrites the previous archive.
     */
    private static final String BACKUP_FILENAME
            = JeusEnvironment.currentServerContext().getDomainName() + "_packed.zip";

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.domain.backup");
    private static final DomainBackupService instance = new DomainBackupService();
    public static DomainBackupService getInstance() {
        return instance;
    }

    @Override
    public void startService() throws JeusException {
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDesc = configurationRoot.getDomainDescriptor();

        DomainBackupType domainBackupType = domainDesc.getDomainBackupType();
        // Without a domain-backup element the fields keep the values they already hold; with one,
        // each unset child resets its field to false or null.
        if (domainBackupType == null) {
            return;
        }

        backupOnBoot = domainBackupType.isSetBackupOnBoot() ? domainBackupType.getBackupOnBoot() : false;
        targetNode = domainBackupType.isSetNodeName() ? domainBackupType.getNodeName() : null;
        backupDir = domainBackupType.isSetBackupDir() ? domainBackupType.getBackupDir() : null;
    }

    @Override
    public void stopService() throws JeusException {
    }
    
    @Override
    public boolean isStartOnBoot() {
        return true;
    }

    @Override
    public void setStartOnBoot(boolean start) {
    }

    @Override
    public String getServiceName() {
        return DomainBackupService.class.getName();
    }

    public void setBackupOnBoot(boolean backupOnBoot) {
        this.backupOnBoot = backupOnBoot;
    }

    public void setBackupNode(String nodename) {
        this.targetNode = nodename;
    }

    public void setBackupDir(String dir) {
        this.backupDir = dir;
    }

    // * Operation method
    // when this agent boot, triggering backup
    public void backupOnBoot() {
        // Runs on the caller's thread and waits until backupDomain returns; the success flag is
        // discarded.
        if (backupOnBoot) {
            if (logger.isLoggable(_231_LEVEL)) {
                logger.log(_231_LEVEL, _231);
            }
            backupDomain();
        }
    }

    public boolean backupDomain() {
        ManagedThreadPool managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        Map<String, String> resultMap = new HashMap<>();
        // The current subject is captured here on the calling thread so the pool thread can log in
        // as it; the constructor also resolves the local and remote paths at this point.
        WorkItem wi = managedThreadPool.schedule(new backupWork(getCurrentSubject(), targetNode, backupDir, resultMap));

        try {
            // Blocks until the work finishes; a WorkException is stored under the target node,
            // which is null when no node is configured (HashMap accepts a null key).
            wi.getResult();
        } catch (WorkException e) {
            resultMap.put(targetNode, e.getMessage());
            e.printStackTrace();
        }
        
        // Success means neither zipping, sending nor getResult recorded an error.
        if(resultMap.isEmpty()) {
            return true;
        }else {
            return false;
        }
    }

    // * Backup sub methods
    class backupWork implements Work {
        Subject subject;
        File backupFile;
        String targetNodeName;
        String remoteDirPath;
        /**
         * True only when a node name is set and differs from this agent's node; it decides where
         * the archive is staged and whether it is sent.
         */
        boolean isRemoteTarget;
        /**
         * The same map that backupDomain reads after getResult returns; any entry marks the backup
         * as failed.
         */
        private Map<String, String> resultMap;

        public backupWork(Subject subject, String node, String dir, Map<String, String> resultMap) {
            this.subject = subject;

            this.targetNodeName = node;
            this.remoteDirPath = dir;

            this.resultMap = resultMap;
            setSettings(targetNodeName, remoteDirPath);
        }

        @Override
        public String getName() {
            return "BackupOnBoot";
        }

        @Override
        public void release() {
        }

        @Override
        public void run() {
            loginWithRuntimeException(subject);

            // Creates missing parent directories so FileOutputStream can open the archive; an
            // existing archive is truncated and rewritten.
            if (!backupFile.exists()) {
                backupFile.getParentFile().mkdirs();
            }

            zipDomainFiles();

            // Sending is skipped when zipping recorded an error, so a partial archive is not
            // transferred.
            if (isRemoteTarget && resultMap.isEmpty()) {
                sendZipToTargetNode();
            }

            logoutWithRuntimeException();
        }

        /**
         * Remote target: the zip is staged in the server's default backup directory, and
         * backupDirPath is forwarded, or NULL_DIR_PATH if it is empty. Local target: an empty path
         * uses the default, an absolute path is kept, and a relative path is appended to the
         * default; on Linux "bak" becomes the default directory plus "/bak", while "/data/bak"
         * stays as it is.
         */
        private void setSettings(String targetNode, String backupDirPath) {
            isRemoteTarget = false;

            if(targetNode != null) {
                if (!targetNode.equals(NodeManagerService.getInstance().getMyNodeName())) {
                    isRemoteTarget = true;
                }
            }
            
            if (isRemoteTarget) {
                if ((backupDirPath == null) || backupDirPath.isEmpty()) {
                    remoteDirPath = NULL_DIR_PATH;
                } else {
                    remoteDirPath = backupDirPath;
                }
                backupDirPath = JeusEnvironment.currentServerContext().getBackupDirPath();
            } else {
                if ((backupDirPath == null) || backupDirPath.isEmpty()) {
                    backupDirPath = JeusEnvironment.currentServerContext().getBackupDirPath();
                } else {
                    // On Windows an absolute path starts with a drive prefix such as C:\ ;
                    // elsewhere it starts with a slash.
                    String regex4absPath = System.getProperty("os.name").toLowerCase().contains("win")
                                ? "^([a-zA-Z]*:\\\\).*" : "^/.*";
                    if (!backupDirPath.matches(regex4absPath)) {
                        backupDirPath = JeusEnvironment.currentServerContext().getBackupDirPath() 
                                + File.separator + backupDirPath;
                    }
                }
                remoteDirPath = null;
            }
            backupFile = new File(backupDirPath, DomainBackupService.BACKUP_FILENAME);
        }

        private void sendZipToTargetNode() {
            try {
                NodeManagerService.getInstance().sendBackupToNode(backupFile, targetNodeName, remoteDirPath);
                // The local archive is deleted only after sendBackupToNode returns without an
                // exception; on failure it stays in the staging directory.
                backupFile.delete();

                if (logger.isLoggable(_235_LEVEL))
                    logger.log(_235_LEVEL, _235, targetNodeName);

            } catch (Exception e) {
                // Remote failed
                resultMap.put(targetNodeName, e.getMessage());
                if (logger.isLoggable(_234_LEVEL))
                    logger.log(_234_LEVEL, _234, targetNodeName, e.getMessage());
            }
        }

        // Methods to make backup zip file to transfer to node manager.
        private void zipDomainFiles() {
            if (logger.isLoggable(_232_LEVEL))
                logger.log(_232_LEVEL, _232, backupFile.getAbsolutePath());

            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                fos = new FileOutputStream(backupFile);
                zos = new ZipOutputStream(fos);
                File domainRootDir = new File(DOMAIN_ROOT_DIR);

                // Walks the domain root first; nodes.xml sits in the domains directory outside
                // that tree and is appended afterwards under its bare name.
                zos = zipAllFiles(domainRootDir, zos);

                // Zip node descriptor (domains/nodes.xml)
                zipNodeDescriptor(zos);

                if (logger.isLoggable(_233_LEVEL))
                    logger.log(_233_LEVEL, _233);

            } catch (IOException e) {
                // Recording the error stops run from sending the archive and makes backupDomain
                // return false.
                resultMap.put(targetNodeName, e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    // Closing the ZipOutputStream writes the archive's central directory; errors
                    // while closing are ignored.
                    if (zos != null)
                        zos.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Backslashes become slashes and DOMAINS_DIR plus one separator character are cut off, so
         * with DOMAINS_DIR /opt/domains the file /opt/domains/d1/config/domain.xml becomes entry
         * d1/config/domain.xml. Directories named servers, .uploded, .downloaded or .temp are
         * skipped at any depth, and so are files ending in .lck.
         */
        private ZipOutputStream zipAllFiles(File root, ZipOutputStream zos) throws IOException {
            byte[] buffer = new byte[8192];
            int numBytes;

            // list() returns null when the directory cannot be listed and an empty array for an
            // empty one; either way an entry ending in / is written so the empty directory
            // survives in the archive.
            if ((root.list() == null) || (root.list().length == 0)) {
                String name = root.getAbsolutePath().replace("\\", DIR_SEPARATOR_FOR_ZIP);
                name = name.substring(DOMAINS_DIR.length() + 1);
                if (!name.endsWith(DIR_SEPARATOR_FOR_ZIP)) {
                    name = name + DIR_SEPARATOR_FOR_ZIP;
                }

                ZipEntry ze = new ZipEntry(name);
                zos.putNextEntry(ze);

                return zos;
            }

            for (File file : root.listFiles()) {
                if (file.isDirectory()) {
                    String fileName = file.getName();
                    // except the servers, uploaded, downloaded, temp directories
                    if (!(fileName.equals("servers") || fileName.equals(".uploded") ||
                            fileName.equals(".downloaded") || fileName.equals(".temp"))) {
                        zos = zipAllFiles(file, zos);
                    }
                } else {
                    if (file.getName().endsWith(".lck")) {
                        // skip zipping lock file
                        continue;
                    }

                    ZipEntry ze = new ZipEntry(file.getAbsolutePath().replace("\\", DIR_SEPARATOR_FOR_ZIP)
                            .substring(DOMAINS_DIR.length() + 1));
                    zos.putNextEntry(ze);

                    // The 8 KB buffer is reused for each file, and the input stream is closed in
                    // finally even when a write fails.
                    FileInputStream in = new FileInputStream(file);
                    try {
                        numBytes = in.read(buffer);
                        while (numBytes > 0) {
                            zos.write(buffer, 0, numBytes);
                            numBytes = in.read(buffer);
                        }
                    } finally {
                        in.close();
                    }
                }
            }

            return zos;
        }

        /**
         * When nodes.xml is missing the archive simply has no node descriptor and no error is
         * recorded.
         */
        private ZipOutputStream zipNodeDescriptor(ZipOutputStream zos) throws IOException {
            byte[] buffer = new byte[8192];
            int numBytes;

            File nodesXmlFile = new File(DOMAINS_DIR + File.separator + NODES_XML);
            if (nodesXmlFile.exists()) {
                ZipEntry ze = new ZipEntry(NODES_XML);
                zos.putNextEntry(ze);

                FileInputStream fin = new FileInputStream(nodesXmlFile);
                try {
                    numBytes = fin.read(buffer);
                    while (numBytes > 0) {
                        zos.write(buffer, 0, numBytes);
                        numBytes = fin.read(buffer);
                    }
                } finally {
                    fin.close();
                }
            }

            return zos;
        }
    }
}
