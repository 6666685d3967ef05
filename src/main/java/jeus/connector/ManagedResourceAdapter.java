package jeus.connector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import jeus.connector.metadata.ActivationSpecMetadata;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.connector.work.ConnectorWorkManager;
import jeus.ejb.connector.EJBMessageEndpointFactory;
import jeus.transaction.TMService;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.logging.InboundConnectorXAResourceFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

/**
 * This class is a proxy class to easily control the ResourceAdapter object management. A physical ResourceAdapter SPI vendor 
 * creates actual object, and set the object to this object. <br><br>
 * A ResourceAdapter object receives message from external system and deliver the message to MDB Bean. This object
 * manages the messages received through Work object and reference of the ResourceAdapter SPI object.
 *  
 */
public class ManagedResourceAdapter implements ResourceAdapter {
	private static final JeusLogger logger = JeusLogger.getLogger(ConnectorLoggers.NO_CATEGORY);
    private ResourceAdapter actualResourceAdapter;
    private ManagedResourceAdapterInfo resourceAdapterInfo;
    private BootstrapContext ctx;
    private ConnectorWorkManager workManager;
    private ConcurrentHashMap<MessageEndpointFactory, ActivationSpec> activationSpecMap;
	private ClassLoader moduleClassLoader;

    public ManagedResourceAdapter(ResourceAdapter ra, ManagedResourceAdapterInfo resourceAdapterInfo, ClassLoader moduleClassLoader) {
		this.resourceAdapterInfo = resourceAdapterInfo;
        this.actualResourceAdapter = ra;
		this.moduleClassLoader = moduleClassLoader;
        activationSpecMap = new ConcurrentHashMap<MessageEndpointFactory, ActivationSpec>();
    }

    /**
     *  If some problems occur, <code>ResourceAdapterInternalException </code> is thrown.
     *  
     * @param context BootstrapContext which contains the infomation when actual ResourceAdapterSPI object is created
     * @throws javax.resource.spi.ResourceAdapterInternalException
     */
    public void start(BootstrapContext context) throws ResourceAdapterInternalException {
        this.ctx=context;
        workManager = (ConnectorWorkManager)context.getWorkManager();
        if(actualResourceAdapter != null){
            this.actualResourceAdapter.start(ctx);
        }
    }

    /**
     * Each step swallows its own errors so one failure cannot stop the rest: endpoints are
     * deactivated first, then the adapter stops, then its work manager shuts down.
     */
    public void stop() {
        // Iterating a ConcurrentHashMap while endpointDeactivation removes entries is allowed and
        // never throws ConcurrentModificationException.
        for(Map.Entry<MessageEndpointFactory,ActivationSpec> entry:activationSpecMap.entrySet()){
        	try{
        		endpointDeactivation(entry.getKey(), entry.getValue());
      	    }catch(Throwable t){}
        } 
		 
        if(actualResourceAdapter != null){
        	try{
        		actualResourceAdapter.stop();
        	}catch(Throwable t){}
        }
        
        if(workManager != null){
        	try{
        		workManager.shutdown();
      	    }catch(Throwable t){}
        }
        logger.log(JeusMessage_JCA1._1803_LEVEL, JeusMessage_JCA1._1803, resourceAdapterInfo.getModuleId());
    }

    /**
     * Activates the message endpoint.
     * 
     * @param endpointFactory  EJBHomeFactory for MDB Bean.
     * @param activationSpec  The instance of ActivationSpec when MBD Bean for server is deployed
     * @throws ResourceException Thrown when some problems occur.
     */
   public void endpointActivation(MessageEndpointFactory endpointFactory, ActivationSpec activationSpec) throws ResourceException {
       if(actualResourceAdapter != null){
           // The spec must be bound to the real adapter before activation, as the adapter may read
           // its settings during activation.
           activationSpec.setResourceAdapter(actualResourceAdapter);
           actualResourceAdapter.endpointActivation(endpointFactory, activationSpec);
           
           if (endpointFactory instanceof EJBMessageEndpointFactory) {
               EJBMessageEndpointFactory ejbMef = (EJBMessageEndpointFactory)endpointFactory;
               // Only endpoints that log XA recovery information are tracked in the map, and so
               // only they are deactivated by stop.
               if (ejbMef.isLogXARecoveryInformation()) {
                   XAResourceFactory factory = new InboundConnectorXAResourceFactory(ejbMef.getXARecoveryReference());
                   try {
                       TMService.registerXAResource(factory, ejbMef.getUniqueActivationSpecName());
                       activationSpecMap.put(endpointFactory, activationSpec);
                   } catch (Throwable th) {
                       // If XA registration fails, the endpoint is deactivated again so no
                       // endpoint runs without its recovery registration; the error is then
                       // rethrown to the caller.
                       actualResourceAdapter.endpointDeactivation(endpointFactory, activationSpec);
                       throw new ResourceException(th);
                   }
               }
           }
       }
    }

   public void endpointDeactivation(MessageEndpointFactory endpointFactory, ActivationSpec activationSpec) {
       if(actualResourceAdapter != null){
           activationSpecMap.remove(endpointFactory);
           actualResourceAdapter.endpointDeactivation(endpointFactory, activationSpec);
       }
    }

   /**
    * With no real adapter there is nothing to recover, so an empty array is returned rather than
    * null.
    */
   public XAResource[] getXAResources(ActivationSpec[] activationSpecs) throws ResourceException {
       if( actualResourceAdapter != null ){
			return actualResourceAdapter.getXAResources(activationSpecs);
        }
        return new XAResource[0];
    }

   //--------------------------------------------------------------------------
   // Public methods.
   //--------------------------------------------------------------------------
   public Class getActivationSpecClass(String listenerType) throws ResourceException {
       try{
           // The class is loaded with the module's loader so it resolves against the adapter's own
           // classes.
           Map<String, ActivationSpecMetadata> msgListenerDescs = resourceAdapterInfo.getActivationSpecList();
           ActivationSpecMetadata activationSpecMetadata = msgListenerDescs.get(listenerType);
           if ( activationSpecMetadata != null ){
				return moduleClassLoader.loadClass(activationSpecMetadata.getActivationSpecClassName());
           }
       }catch(Throwable th){
           throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1518, resourceAdapterInfo.getModuleId()), th);
       }
       // Reached when no metadata matches the listener type; load failures take the earlier branch
       // with their cause.
       throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1519, resourceAdapterInfo.getModuleId(), listenerType));
   }

   public ResourceAdapter getRealResourceAdapter(){
       return actualResourceAdapter;
   }

	public ClassLoader getModuleClassLoader() {
		return moduleClassLoader;
	}
	
	public String getModuleId() {
		return resourceAdapterInfo.getModuleId();
	}

    public ManagedResourceAdapterInfo getResourceAdapterInfo() {
        return resourceAdapterInfo;
    }
}
