/*
 * Records an application's name, path, source timestamp and deployment timestamp, persisted by
 * Java serialization as an entry named _appdat.ser inside an archive. store writes this object to
 * that entry. load reads it back and returns null both when the entry is absent and when reading
 * fails, so callers cannot tell the two cases apart. isSameApplication matches on name, path and
 * source timestamp only, ignoring the deployment timestamp.
 */
package jeus.deploy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import jeus.deploy.archivist.AbstractArchive;

public class DeployedApplicationInfo implements Serializable {
	/**
	 * Fixed at 6005; changing it makes previously stored entries fail to deserialize, and load
	 * then returns null.
	 */
	private static final long serialVersionUID = 6005L;
	private static final String FILE_NAME = "_appdat.ser";

	private String applicationName;
	private String applicationPath;
	private long sourceTimestamp;
	private long deploymentTimestamp;

	/**
	 * Still a serialized field, so stored entries carry its value.
	 */
	@Deprecated
	private boolean isStaging;

	public DeployedApplicationInfo(String applicationName, String applicationPath) {
		this.applicationName = applicationName;
		this.applicationPath = applicationPath;
	}

	public boolean isSameApplication(String applicationName, String applicationPath, long sourceTimestamp) {
		// Calls equals on the arguments, so a null name or path argument throws
		// NullPointerException rather than returning false.
		return applicationName.equals(this.applicationName) && applicationPath.equals(this.applicationPath) && sourceTimestamp == this.sourceTimestamp;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public long getSourceTimestamp() {
		return sourceTimestamp;
	}

	public void setSourceTimestamp(long sourceTimestamp) {
		this.sourceTimestamp = sourceTimestamp;
	}

	public long getDeploymentTimestamp() {
		return deploymentTimestamp;
	}

	public void setDeploymentTimestamp(long deploymentTimestamp) {
		this.deploymentTimestamp = deploymentTimestamp;
	}

	@Deprecated
	public boolean isStaging() {
		return isStaging;
	}

	@Deprecated
	public void setStaging(boolean isStaging) {
		this.isStaging = isStaging;
	}

	public static DeployedApplicationInfo load(AbstractArchive archive) {
		try {
			InputStream in = archive.getEntry(FILE_NAME);

			if (in == null) {
				return null;
			}

			try {
				ObjectInputStream objIn = new ObjectInputStream(in) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only the exact class name is accepted, so a stream naming any other
						// class, subclasses included, fails with InvalidClassException before it
						// is instantiated.
						if (!DeployedApplicationInfo.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in " + FILE_NAME);
						}
						return super.resolveClass(desc);
					}
				};
				DeployedApplicationInfo info = (DeployedApplicationInfo) objIn.readObject();
				objIn.close();

				return info;
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void store(AbstractArchive archive) throws IOException {
		// The finally block closes the archive entry stream even when writing fails, while the
		// IOException still reaches the caller.
		OutputStream out = archive.addEntry(FILE_NAME);

		try {
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(this);
			objOut.close();
		} finally {
			out.close();
		}
	}
}
