/*
 * Exposes the current EJB context and timer service, plus a mode key name.
 */
package jeus.ejb;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;

public interface EJBContainer {
	public static final String EMBEDDABLE_EJBCONTAINER_MODE = "EmbeddableEJBContainerMode";

	public abstract EJBContext getCurrentEJBContext();

	public abstract TimerService getCurrentTimerService();
}
