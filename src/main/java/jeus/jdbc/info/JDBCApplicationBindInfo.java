package jeus.jdbc.info;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import jeus.jdbc.common.JDBCApplicationObjectFactory;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;

/**
 * Serializable bind object whose JNDI reference names the JDBC application factory used to rebuild
 * the data source.
 */
public class JDBCApplicationBindInfo implements Referenceable, Serializable {
	private static final long serialVersionUID = 193847747723333L;

	private JDBCConnectionPoolInfo poolInfo;

	/**
	 * Transient, so after deserialization the reference is rebuilt lazily.
	 */
	private transient Reference ref = null;

	public JDBCApplicationBindInfo(JDBCConnectionPoolInfo poolInfo) {
		this.poolInfo = poolInfo;
	}

	public JDBCConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	@Override
	public Reference getReference() throws NamingException {
		// The reference is built once and cached. It holds this object in slot 0, where the
		// factory looks for it.
		if (ref == null) {
			ref = new PropertyReference(getClass().getName(), JDBCApplicationObjectFactory.class.getName(), null);
			ref.add(0, new SerializableRefAddr("data-source-application-bind-object", this));
		}
		return ref;
	}
}
