package jeus.ejb;

import javax.ejb.EJBContext;

public interface BeanContext extends EJBContext
{
	
	int OP_getEJBHome = 1001;
	int OP_getEJBLocalHome = 1002;
	int OP_getCallerPrincipal = 1003;
	int OP_isCallerInRole = 1004;
	int OP_getUserTransaction = 1005;
	int OP_setRollbackOnly = 1006;
	int OP_getRollbackOnly = 1007;
	int OP_getTimerService = 1008;
	int OP_lookup = 1009;
	int OP_getEJBLocalObject = 1010;
	int OP_getEJBObject = 1011;
	int OP_getContextData = 1012;

	
	/**
	 * Codes 1001 to 1012 name single EJBContext calls. 1100 and 1200 cover every UserTransaction
	 * or Timer operation as one group.
	 */
	int OP_UserTransaction_ALL = 1100;

	
	int OP_Timer_ALL = 1200;

	BeanContainer getContainer();
	BeanState getStatus();

	/**
	 * Check whether action is OP is allowed with current state.
	 *
	 * @exception IllegalStateException thrown when not allowed.
	 */
	void checkOperationsAllowed(int OP) throws IllegalStateException;

}
