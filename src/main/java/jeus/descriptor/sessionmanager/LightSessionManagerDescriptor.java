/*
 * Holds the settings for a light session manager: manager name, storage file path, passivation
 * timeout, file packing rate and minimum file hole. The no-arg constructor fills defaults through
 * the setters. getJeusDefaultManagerConfig then overrides the name, path and timeout on that
 * default instance. useFile always reports true.
 */
package jeus.descriptor.sessionmanager;

import java.io.File;
import java.io.Serializable;

import jeus.sessionmanager.standard.LightSessionManagerConfig;

public class LightSessionManagerDescriptor implements Serializable, LightSessionManagerConfig {
	
	private final int DEFAULT_FILE_MIN_HOLE = 100; 
	private final float DEFAULT_PACKING_RATE = 0.5f; 
	private final long DEFAULT_PASSIVATION_TO = 0; 

	private long passivationTimeout;
	private String filePath;
	private float filePackingRate;
	private int minHole;

	private String sessionManagerName;
	


	public LightSessionManagerDescriptor() {
		fillDefaultConfig();
	}

	public static LightSessionManagerDescriptor getJeusDefaultManagerConfig(String managerName, String filePath, long passivationTO) {

		LightSessionManagerDescriptor desc = new LightSessionManagerDescriptor();
		desc.setSessionManagerName(managerName);
		desc.setFilePath(filePath);
		desc.setPassivationTimeout(passivationTO);

		return desc;
	}

	public String getFilePath() {

		// Strips one trailing separator and stores the result back into the field. For example, on
		// Unix "/tmp/" becomes "/tmp" and the default "./" becomes ".". "/tmp//" loses only one
		// slash.
		if (filePath != null && filePath.endsWith(File.separator)) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}
		return filePath;
	}

	public float getFilePackingRate() {
		return filePackingRate;
	}

	public int getFileMinHole() {
		return minHole;
	}

	public void setPassivationTimeout(long passivationTo) {
		this.passivationTimeout = passivationTo;
	}

	public boolean useFile() {
		return true;
	}

	public long getPassivationTimeout() {
		return passivationTimeout;
	}

	public void setMinHole(int minHole) {
		this.minHole = minHole;
	}

	public void setSessionManagerName(String sessionManagerName) {
		this.sessionManagerName = sessionManagerName;
	}

	public String getSessionManagerName() {
		return sessionManagerName;
	}
	
	public void setFilePath(String filePath) {
		// A null or empty path is ignored and the previous value is kept. After construction that
		// value is the default "./".
		if ( filePath == null || filePath.length() == 0) ;
		else 	this.filePath = filePath;
	}
	
	public void setFilePackingRate(float filePackingRate) {
		this.filePackingRate = filePackingRate;
	}
	
	public void fillDefaultConfig() {
		setSessionManagerName("light");
		setFilePath("./");
		setPassivationTimeout(DEFAULT_PASSIVATION_TO);
		setMinHole(DEFAULT_FILE_MIN_HOLE);
		setFilePackingRate(DEFAULT_PACKING_RATE);
	}

	
}
