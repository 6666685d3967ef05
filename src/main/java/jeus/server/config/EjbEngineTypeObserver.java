/*
 * Applies a changed EJB engine configuration to the running server. update compares old and new
 * values for the three keys set in the constructor, reads the matching section from the
 * observable's root object, and walks the keys in that order. Only a changed resolution is pushed
 * into the default EJBEngine and written back to that section. Every other changed key is handed
 * to pending.
 */
package jeus.server.config;

import java.util.Map;

import jeus.ejb.EJBEngine;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.EjbEngineType;

public class EjbEngineTypeObserver extends AbstractModifyObserver implements Observer<EjbEngineType> {
    
    protected final static String RESOLUTION = "resolution";
    
    protected final static String ACTIVE_MANAGEMENT = "activeManagement";

    protected final static String USE_DYNAMIC_PROXY_FOR_EJB2 = "useDynamicProxyForEjb2";
    
    public EjbEngineTypeObserver() {
        super();
        
        // Fixes both the set and the order of keys that update compares and visits; a key left out
        // here is never tracked.
        queries = new String[] {RESOLUTION, ACTIVE_MANAGEMENT, USE_DYNAMIC_PROXY_FOR_EJB2};
    }
    
    @Override
    public String getQuery() {
        return getServerQuery() + QueryFactory.getEjbEngine();
    }

    @Override
    public void update(Observable observable, EjbEngineType oldValue, EjbEngineType newValue) {
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
        EjbEngineType resultJaxb = (EjbEngineType)Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange ejbEngineConfig = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        EJBEngine ejbEngine = EJBEngine.getDefaultEngine();
        // Keys with no entry in the changes map were unchanged and are skipped.
        for(String query : getQueries()) {
            Modify modify = changes.get(query);
            if ( modify != null ) {
                if ( logger.isLoggable(JeusMessage_Configuration._401_LEVEL) ) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, new Object[]{getClass().getSimpleName(), modify});
                }
                ConfigurationChange childChange = getObserverChildConfigurationChange(ejbEngineConfig, query);
                // only the resolution can be applied at runtime
                if( query.equals(RESOLUTION) ) {
                    Long value = (Long)modify.getNewValue();
                    // The engine is updated first, so activate and the stored section only see a
                    // value the engine accepted. Any exception, including a failed cast of the new
                    // value to Long, leaves resultJaxb untouched and goes to pending instead.
                    try {
                        ejbEngine.updateResolution(value);
                        activate(modify, childChange);
                        resultJaxb.setResolution(value);
                    } catch (Exception e) {
                        if(logger.isLoggable(JeusMessage_Configuration._400_LEVEL)){
                                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, new Object[]{query, "Setting the EJB engine resolution failed.", e});
                        }
                        pending(modify, childChange);
                    }
                } else {
                    pending(modify, childChange);
                }
            }
        }
    }
}
