/*
 * Pairs a codebase string with the remote class loader made for it, so a cached loader is reused
 * only when a later codebase equals the stored one exactly.
 */
package jeus.util;

import jeus.util.cnet.classftp.ClassFTPClassLoader;

class RemoteEJBLoader {
    private final ClassFTPClassLoader remoteLoader;
    private final String codebase;

    public RemoteEJBLoader(String codebase, ClassFTPClassLoader remoteLoader) {
        this.remoteLoader = remoteLoader;
        this.codebase = codebase;
    }

    public ClassFTPClassLoader getRemoteLoader() {
        return remoteLoader;
    }

    public String getCodebase() {
        return codebase;
    }

    public boolean isSameCodebase(String codebase) {
        return this.codebase.equals(codebase);
    }
}
