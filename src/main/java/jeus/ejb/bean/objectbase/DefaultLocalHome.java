package jeus.ejb.bean.objectbase;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The local home given to a CMP entity bean that takes part in relationships but declares no local
 * interfaces, so that the container can reach the related beans through a local view.
 */
public interface DefaultLocalHome extends EJBLocalHome {

	/**
	 * Returns the local view of an existing bean, or fails with FinderException when no bean has
	 * the key.
	 */
	public DefaultLocalObject findByPrimaryKey(Object primaryKey) throws FinderException;
}
