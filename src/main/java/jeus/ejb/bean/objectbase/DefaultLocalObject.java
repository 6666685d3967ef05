package jeus.ejb.bean.objectbase;

import javax.ejb.EJBLocalObject;

/**
 * The local component interface that goes with DefaultLocalHome.
 */
public interface DefaultLocalObject extends EJBLocalObject {
}
