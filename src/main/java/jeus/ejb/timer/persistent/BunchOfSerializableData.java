package jeus.ejb.timer.persistent;

import java.io.Serializable;

/**
 * The serialized data a persistent timer keeps: the user info of the timer and, for an entity
 * bean, the primary key of the bean that created it.
 */
public class BunchOfSerializableData implements Serializable {
	private static final long serialVersionUID = -1398026741232104472L;

	private final byte[] userInfo;
	private final byte[] primaryKey;

	/**
	 * Both arrays are stored and returned as given, without copying, so a later change to an array
	 * shows in this object.
	 */
	public BunchOfSerializableData(byte[] userInfo, byte[] primaryKey) {
		this.userInfo = userInfo;
		this.primaryKey = primaryKey;
	}

	public byte[] getUserInfo() {
		return userInfo;
	}

	public byte[] getPrimaryKey() {
		return primaryKey;
	}
}
