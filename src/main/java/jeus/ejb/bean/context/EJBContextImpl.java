/*
 * Bean context holding a bean and its EJB object; the container constructor passes the container
 * up and records the bean both through setBean and in ejbBean, and the empty operation check
 * permits every operation unless a subclass overrides it.
 */
package jeus.ejb.bean.context;

import javax.ejb.EnterpriseBean;

import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.container.Container;

public class EJBContextImpl extends jeus.ejb.baseimpl.EJBContextImpl {

	public EnterpriseBean ejbBean;
	public transient EJBObjectImpl ejbObjectImpl;

	public EJBContextImpl() {
	}

	protected EJBContextImpl(Container container, EnterpriseBean ejb) {
		super(container);
		setBean(ejb);
		ejbBean = ejb;
	}

	public void setEJBObject(EJBObjectImpl ejbobj) {
		this.ejbObjectImpl = ejbobj;
	}

	public void checkOperationsAllowed(int opnum) throws IllegalStateException {
	}
}
