/*
 * Keeps a map from application id to DASApplicationStatus and saves the whole object with Java
 * serialization to a fixed file name in the current domain's application directory. load returns
 * null both when that file is missing and when any exception occurs while reading, after printing
 * the stack trace. store replaces any existing file and passes write failures to the caller. The
 * map is a ConcurrentHashMap, so null ids or statuses are rejected with NullPointerException.
 */
package jeus.application.das;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.application.das.status.DASApplicationStatus;
import jeus.util.server.JeusEnvironment;

public class ApplicationsStatusInDASInfo implements Serializable {
    /**
     * Kept fixed so files written earlier still deserialize; an incompatible field change makes
     * load fail and return null.
     */
    private static final long serialVersionUID = 7000L;
    private static final String FILE_NAME = ".deployInfo.ser";
    private final Map<String, DASApplicationStatus> appStatusMap;

    public ApplicationsStatusInDASInfo(){
        appStatusMap = new ConcurrentHashMap<String, DASApplicationStatus>();
    }
    public void putApplication(String applicationId, DASApplicationStatus status){
        appStatusMap.put(applicationId, status);
    }

    public void removeApplication(String applicationId){
        appStatusMap.remove(applicationId);
    }

    public Map<String, DASApplicationStatus> getApplications(){
        // Callers get a read-only view that still reflects later puts and removes.
        if(appStatusMap == null) return Collections.EMPTY_MAP;
        else return Collections.unmodifiableMap(appStatusMap);
    }

    public static ApplicationsStatusInDASInfo load(){
        try {
            String applicationRepository = JeusEnvironment.currentDomain().getAppDirPath();
            File file = new File(applicationRepository + File.separator + FILE_NAME);
            // A missing file gives the same null as a failed read, so callers can't tell the two
            // cases apart.
            if(!file.exists())  return null;

            FileInputStream fin = new FileInputStream(file);
            InputStream in = new BufferedInputStream(fin);
            try {
                ObjectInputStream objIn = new ObjectInputStream(in);
                // If the file holds another type, the cast throws ClassCastException, which the
                // catch below turns into null.
                ApplicationsStatusInDASInfo info =(ApplicationsStatusInDASInfo) objIn.readObject();
                objIn.close();
                return info;
            } finally {
                in.close();
                fin.close();
            }
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public void store() throws IOException {
        String applicationRepository = JeusEnvironment.currentDomain().getAppDirPath();
        File file = new File(applicationRepository + File.separator + FILE_NAME);
        if(file.exists()) file.delete();
        FileOutputStream fout = new FileOutputStream(file);
        OutputStream out = new BufferedOutputStream(fout);
        try {
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            // Writes this object, so every DASApplicationStatus in the map must be serializable;
            // otherwise NotSerializableException reaches the caller.
            objOut.writeObject(this);
            objOut.close();
        } finally {
            out.close();
            fout.close();
        }
    }
}
