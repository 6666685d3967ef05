/*
 * Holds a start address and a length as public mutable fields; toString formats both through a
 * message bundle entry.
 */
package jeus.security.resource;

import java.io.Serializable;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class StorageEntry implements Serializable {

	public long startAdd;
	public long length;

	public StorageEntry(long add, long len) {
		startAdd = add;
		length = len;
	}

	public String toString() {
		return JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5143, startAdd, length);
	}
}
