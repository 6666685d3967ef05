/*
 * Serializable pair of a file's last-modified time and size, both zero until their setters are
 * called.
 */
package jeus.deploy;

import java.io.Serializable;

public class ApplicationFileInfo implements Serializable {
	static final long serialVersionUID = 7452751946893427259L;

	private long lastModifiedTime;
	private long filesize;

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
