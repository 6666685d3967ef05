/*
 * Key that groups physical connections by their subject together with their connection request
 * info. Equality compares both parts and treats two nulls as equal. The hash is computed on first
 * use and cached.
 */
package jeus.connector.pool.specific;

import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

import jeus.connector.pool.PhysicalConnectionGroupInfo;

public class JCAPhysicalConnectionGroupInfo implements PhysicalConnectionGroupInfo {
	private final Subject subject;
	private final ConnectionRequestInfo cxRequestInfo;

	private volatile int cachedHashCode;

	public JCAPhysicalConnectionGroupInfo(Subject subject, ConnectionRequestInfo cxRequestInfo) {
        this.subject = subject;
        this.cxRequestInfo = cxRequestInfo;
    }
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof JCAPhysicalConnectionGroupInfo) {
			JCAPhysicalConnectionGroupInfo other = (JCAPhysicalConnectionGroupInfo)object;
			return isEqual(subject, other.subject)
					&& isEqual(cxRequestInfo, other.cxRequestInfo);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = cachedHashCode;
		// A cached value of 0 means "not computed yet". When both parts are null, or the real hash
		// is 0, it is recomputed on each call.
		if (result == 0) {
			if (subject != null && cxRequestInfo == null) {
				result = subject.hashCode();
			} else if (subject == null && cxRequestInfo != null) {
				result = cxRequestInfo.hashCode();
			} else if (subject != null && cxRequestInfo != null){
				// With a subject hash of 5 and a request-info hash of 7, the result is
				// (17*31+5)*31+7 = 532*31+7 = 16499.
				final int prime = 31;
				result = 17;
				result = prime * result + subject.hashCode();
				result = prime * result + cxRequestInfo.hashCode();
			}
			this.cachedHashCode = result;
		}
		return result;
	}

	/**
	 * A null is equal only to another null. Otherwise the first object's equals decides.
	 */
	private boolean isEqual(Object o1, Object o2) {
		if (o1 == null) {
			return (o2 == null);
		}
		return o1.equals(o2);
	}
	
	public Subject getSubject() {
        return subject;
    }
	
	public ConnectionRequestInfo getConnectionRequestInfo() {
        return cxRequestInfo;
    }
	
}
