/*
 * Sets up the server's ORBs and POAs, keeping them in static fields shared with ORBManager.
 * initContainerORB first copies the SSL keystore and truststore settings into
 * JeusServerProperties, decrypting the passwords. When interop is requested, it then builds one
 * ORB on ports derived from the server listen port and uses it as both the interop and the default
 * ORB. It resolves the RootPOA, creates the OTS coordinator and recovery POAs, activates the root
 * manager and sets enableInterop. createServerORB and getRootPOA refuse to work until that flag is
 * set. createServerORB then builds further standalone ORBs on a port chosen by the caller.
 */
package jeus.corba;

import java.net.InetAddress;
import java.util.Properties;

import jeus.security.util.LoggerUtil;
import jeus.server.Server;
import jeus.transaction.ots.Configuration;
import jeus.transaction.ots.CoordinatorResourceServantActivator;
import jeus.transaction.ots.RecoveryCoordinatorServantActivator;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_CORBA;
import jeus.util.message.JeusMessage_OTS0;
import jeus.util.message.JeusMessage_Security;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.xml.binding.jeusDD.KeystoreConfigType;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;

/**
 * 
 * 
 * This class is used to get PortableServer.POA reference.
 */
public class ServerORBManager extends ORBManager {
    /**
     * POA of the recovery coordinators
     */
    protected static POA m_recoveryPOA;
    /**
     * POA of the coordinators
     */
    protected static POA coordinatorPOA;

    /**
     * RootPOA
     */
    protected static POA m_rootPOA;


    /**
     * Initializes JEUS ORB and RootPOA.
     * 
     * @param enableInterop  whether to enable EE ORB
     * 
     * @throws JeusException in case that an unexpected condition is occurred 
     * during ORB initialization  
     */
    public static void initContainerORB(boolean enableInterop, KeystoreConfigType sslConfig) throws JeusException {
        // A null config skips all SSL handling. Otherwise each path or password overrides its
        // server property only when present, and a password that fails to decrypt is logged and
        // rethrown as a JeusException.
        if (sslConfig != null) {
            XmlUtils.strip(sslConfig);

            if (sslConfig.getKeystorePath() != null) {
                JeusServerProperties.INTEROP_SSL_KEYSTORE = sslConfig.getKeystorePath();
            }
            if (sslConfig.getKeystorePassword() != null) {
                try {
                    JeusServerProperties.INTEROP_SSL_KEYPASS = EncryptionUtil.decryptPassword(sslConfig.getKeystorePassword());
                } catch (DecryptionException e) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
                    }
                    throw new JeusException(e);
                }
            }
            if (sslConfig.getTruststorePath() != null) {
                JeusServerProperties.INTEROP_SSL_TRUSTSTORE = sslConfig.getTruststorePath();
            }
            if (sslConfig.getTruststorePassword() != null) {
                try {
                    JeusServerProperties.INTEROP_SSL_TRUSTPASS = EncryptionUtil.decryptPassword(sslConfig.getTruststorePassword());
                } catch (DecryptionException e) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
                    }
                    throw new JeusException(e);
                }
            }
        }

        _initContainerORB(enableInterop, sslConfig);
    }
    
    /**
     * Initializes EE ORB and RootPOA.
     */
    private static void _initContainerORB(boolean useEEORB, KeystoreConfigType sslConfig) throws JeusException {
        // When useEEORB is false, no ORB is built and enableInterop keeps its previous value.
        try {
            Properties props = new Properties();
            if (useEEORB) {
                // The three ports sit just above the listen port. A listen port of 9736 gives 9737
                // for plain IIOP, 9738 for SSL and 9739 for SSL with mutual authentication.
                int containerBasePort = Server.getInstance().getListenPort();
                orbPort = containerBasePort + 1;
                orbSSLPort = containerBasePort + 2;
                orbSSLMutualAuthPort = containerBasePort + 3;

                setORBSystemProperties();

                props.put("org.omg.CORBA.ORBClass", "jeus.ejb.interop.csi.CSIEJBORB");
                props.put("org.omg.CORBA.ORBServerId", "1");

                props.put("org.omg.PortableInterceptor.ORBInitializerClass.jeus.ejb.interop.EJBORBInitializer", "");

                InetAddress address = Server.getInstance().getBaseUnifiedTransportServer().getAddress().getAddress();
                // On a wildcard bind address no server host is set. Otherwise the specific address
                // is advertised.
                if (!address.isAnyLocalAddress()) {
                    props.put("com.sun.corba.ee.ORBServerHost", address.getHostAddress());
                }
                props.put("com.sun.corba.ee.ORBServerPort", String.valueOf(orbPort));
                // The persistent server port equals the listen port, so object references from
                // persistent POAs such as the OTS ones name the same fixed port.
                props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(orbPort));
                props.put("com.sun.corba.ee.transport.ORBSocketFactoryClass", "jeus.ejb.interop.csi.CSISocketFactoryFor5");

                if (sslConfig != null) {
					StringBuilder builder_ORBListenSocket = new StringBuilder();
					// Builds a value such as "SSL:9738,SSL_MUTUALAUTH:9739", which opens the two
					// SSL listeners only when an SSL config was given.
					builder_ORBListenSocket.append("SSL:").append(orbSSLPort).append(",")
							.append("SSL_MUTUALAUTH").append(":").append(orbSSLMutualAuthPort);
					props.put("com.sun.corba.ee.transport.ORBListenSocket", builder_ORBListenSocket.toString());
                }
                
                // IORToSocketInfo implementation
                props.put("com.sun.corba.ee.transport.ORBIORToSocketInfoClass", "jeus.ejb.interop.csi.CSIIORToSocketInfo");
            
                props.put("com.sun.corba.ee.giop.ORBFragmentSize", "4096");

                StringUtil.setPropertiesToMap(JeusEJBProperties.CORBA_PROP, props);

                if (logger.isLoggable(JeusMessage_CORBA._1001_LEVEL)) {
                    logger.log(JeusMessage_CORBA._1001_LEVEL, JeusMessage_CORBA._1001, props.toString());
                }

                ORB orb = ORB.init(new String[0], props);
                setORB(orb);

                // The same ORB serves as the interop ORB and the default ORB.
                interopORB = orb;
                defaultORB = orb;

                // The RootPOA is resolved before initOTS, because the OTS POAs are created as its
                // children.
                m_rootPOA = (POA) interopORB.resolve_initial_references("RootPOA");

                initOTS();

                // Activating the root manager here also activates the recovery POA, which shares
                // this manager.
                m_rootPOA.the_POAManager().activate();

                // The flag is set only after every step above has succeeded, so a failed start
                // leaves createServerORB and getRootPOA refusing.
                enableInterop = true;
                
                if (logger.isLoggable(JeusMessage_CORBA._1002_LEVEL))
                    logger.log(JeusMessage_CORBA._1002_LEVEL, JeusMessage_CORBA._1002, "EE-ORB-" + orbPort);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_CORBA._1003_LEVEL)) {
                logger.log(JeusMessage_CORBA._1003_LEVEL, JeusMessage_CORBA._1003, t);
            }

            throw new JeusException(JeusMessage_CORBA._1003, t);
        }
    }
    
    /**
     * Each call builds a new ORB that is not stored here, so the caller owns it and must destroy
     * it. Unlike the container ORB, it has no SSL listeners, interceptor initializer or
     * socket-info class.
     */
    public static ORB createServerORB(int orbPort) throws JeusException {
        if (!enableInterop) {
            throw new JeusRuntimeException("Interoperable ORB is not initialized. Please check server configuration.");
        }

        try {
            Properties props = new Properties();
        
            props.put("org.omg.CORBA.ORBClass", "jeus.ejb.interop.csi.CSIEJBORB");
            props.put("org.omg.CORBA.ORBServerId", "1");
            
            InetAddress address = Server.getInstance().getBaseUnifiedTransportServer().getAddress().getAddress();
            if (!address.isAnyLocalAddress()) {
                props.put("com.sun.corba.ee.ORBServerHost", address.getHostAddress());
            }
            props.put("com.sun.corba.ee.ORBServerPort", String.valueOf(orbPort));
            props.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(orbPort));
            props.put("com.sun.corba.ee.transport.ORBSocketFactoryClass", "jeus.ejb.interop.csi.CSISocketFactoryFor5");
        
            props.put("com.sun.corba.ee.giop.ORBFragmentSize", "4096");

            if (logger.isLoggable(JeusMessage_CORBA._1001_LEVEL)) {
                logger.log(JeusMessage_CORBA._1001_LEVEL, JeusMessage_CORBA._1001, props.toString());
            }
            
            ORB orb = ORB.init(new String[0], props);
            
            POA rootPOA = (POA) orb.resolve_initial_references("RootPOA");
            // The root manager must be active, or requests to objects on this ORB are not
            // dispatched.
            rootPOA.the_POAManager().activate();
            
            if (logger.isLoggable(JeusMessage_CORBA._1002_LEVEL))
                logger.log(JeusMessage_CORBA._1002_LEVEL, JeusMessage_CORBA._1002, "EE-ORB-" + orbPort);
            
            return orb;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_CORBA._1003_LEVEL)) {
                logger.log(JeusMessage_CORBA._1003_LEVEL, JeusMessage_CORBA._1003, t);
            }

            throw new JeusException(JeusMessage_CORBA._1003, t);
        }
    }
    
    /**
     * Initializes RecoveryCoordinatorServantActivator and CoordinatorResourceServantActivator.
     */
    private static void initOTS() {
        try {
            // The ORB is registered with the OTS Configuration before the POAs and activators that
            // use it are created.
            Configuration.setORB(interopORB);

            // Passing a null manager at 551 makes the coordinator POA get its own new POAManager,
            // which is why it is activated separately at 523.
            coordinatorPOA = createCoordinatorPOA(m_rootPOA);
            m_recoveryPOA = createRecoveryPOA(m_rootPOA);
            coordinatorPOA.the_POAManager().activate();
            
            if (logger.isLoggable(JeusMessage_OTS0._1001_LEVEL))
                logger.log(JeusMessage_OTS0._1001_LEVEL, JeusMessage_OTS0._1001);
        } catch (Exception ex) {
            // The checked POA exceptions are wrapped unchecked so that _initContainerORB catches
            // them as Throwable.
            throw new RuntimeException(ex);
        }
    }

    private static POA createRecoveryPOA(POA rootPOA) throws InvalidPolicy, AdapterAlreadyExists, WrongPolicy {
        Policy[] policies = new Policy[2];
        // A PERSISTENT lifespan keeps references valid across restarts on the fixed port.
        // USE_SERVANT_MANAGER makes the activator create recovery coordinator servants on the
        // first request.
        policies[0] = rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
        policies[1] = rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);
        // Unlike the coordinator POA, this POA uses the root manager, so it accepts requests only
        // after _initContainerORB activates that manager.
        POA rcoordPOA = rootPOA.create_POA("OTSrecoveryPOA", rootPOA.the_POAManager(), policies);

        Configuration.setPOA("OTSrecoveryPOA", rcoordPOA);

        RecoveryCoordinatorServantActivator rcrsa = new RecoveryCoordinatorServantActivator(interopORB);

        rcoordPOA.set_servant_manager(rcrsa);
        return rcoordPOA;
    }

    private static POA createCoordinatorPOA(POA rootPOA) throws InvalidPolicy, AdapterAlreadyExists, WrongPolicy {
        Policy[] tpolicy = new Policy[2];
        tpolicy[0] = rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
        tpolicy[1] = rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);

        // A second call fails with AdapterAlreadyExists, because both POA names are fixed.
        POA coordPOA = rootPOA.create_POA("OTSCoordinatorPOA", null, tpolicy);

        Configuration.setPOA("OTSCoordinatorPOA", coordPOA);

        CoordinatorResourceServantActivator crsa = new CoordinatorResourceServantActivator(interopORB);
        coordPOA.set_servant_manager(crsa);
        return coordPOA;
    }

    /**
     * Returns the POA object that holds a Coordinator object. 
     * 
     * @return Coordinator's POA object
     */
    public static POA getCoordinatorPOA() {
        // No interop check is made here, so this returns null before initOTS has run.
        return coordinatorPOA;
    }

    /**
     * Returns the POA object that holds a RecoveryCoordinator object. 
     * 
     * @return RecoveryCoordinator POA object
     */
    public static POA getRecoveryPOA() {
        return m_recoveryPOA;
    }


    /**
     * Returns the RootPOA object.
     * 
     * @return the RootPOA object
     */
    public static POA getRootPOA() {
        // The RootPOA is exposed only after the interoperable ORB is fully initialized. Before
        // that, this throws JeusRuntimeException instead of returning null.
        if (!enableInterop) {
            throw new JeusRuntimeException("Interoperable ORB is not initialized. Please check server configuration.");
        }
        return m_rootPOA;
    }
}
