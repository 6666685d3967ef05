/*
 * Base container for beans exposing home interfaces. The constructor settles clustering and the
 * remote and local JNDI names from the deployment descriptor and bean info, creates an RMI
 * exporter for a remote view, and sets up a POA with security and OTS policies when IIOP export is
 * on. preStartService then runs the parent's steps, initializes bean info from transactionInfo,
 * loads the object classes and finally builds the homes. initEJBHomeInfo creates and exports the
 * remote home, creates a localized home from the same implementation class tied to it, and links
 * the local home to that localized home in both directions. Each failure is rethrown as a
 * ContainerException carrying the module id and bean name.
 */
package jeus.ejb.container;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

import jeus.ejb.EJBServerUtils;
import jeus.ejb.bean.objectbase.EJBHomeImpl;
import jeus.ejb.bean.objectbase.EJBLocalHomeImpl;
import jeus.ejb.bean.objectbase.IIOPHome;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.security.container.ejb.EJBSecurity;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB3;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.Policy;

public abstract class InterfaceContainer extends Container {
    /**
     * Every Throwable raised during setup, including an assertion error, is rethrown as a
     * ContainerException.
     */
    public InterfaceContainer(
            EntityBeanInfo dd,
            Map transactionInfo,
            ArchiveClassLoader loader,
            String securityDomain) throws ContainerException {
        super(dd, transactionInfo, loader, securityDomain);
        this.isClustered = false;

        try {
            clusterDesc = deployD.getClusterDesc();
            // Clustering is turned on only when a cluster descriptor exists, its enable flag is
            // set, and its value is true.
            if (clusterDesc != null && clusterDesc.isSetEnableClustering() && clusterDesc.getEnableClustering()) {
                isClustered = true;
            }
            // The application-level flag overrides the bean's: e.g. a bean with clustering enabled
            // inside a non-clustered application ends with isClustered false.
            if (!beanInfo.getModuleInfo().getEjbModuleDeployer().isClusteredApplication()) {
                isClustered = false;
            }

            assert beanInfo != null;

            // Remote view: when no JNDI name is configured, the home interface class name becomes
            // the export name.
            if (beanInfo.hasRemoteView()) {
                String jndiName = EJBServerUtils.getRemoteViewJndiName(beanInfo);
                if (jndiName == null) {
                    jndiName = beanInfo.getEJBHomeClassName();
                }
                this.exportName = jndiName;
                this.exportPort = deployD.getExportPort();
                this.exportIIOP = deployD.getExportIIOP();
                this.isLocalInvocationOptimized = deployD.isLocalInvocationOptimized();
                this.isHttpInvocation = deployD.isInvocationWithHttp();
                // The HTTP context and port are read only when invocation goes over HTTP.
                if(isHttpInvocation) {
                    this.httpContext = deployD.getHttpURL();
                    this.httpPort = deployD.getHttpPort();
                }

                // An RMI exporter is created only for beans with a remote view.
                rmiExporter = new RMIExporter(this);
                rmiExporter.setUseJeusRmi(deployD.useJeusRmi());
            }

            if (beanInfo.hasLocalView()) {
                String jndiName = EJBServerUtils.getLocalViewJndiName(beanInfo);
                if (jndiName == null) {
                    // Local view: falls back to the local home class name in the same way as the
                    // remote view.
                    jndiName = beanInfo.getEJBLocalHomeClassName();
                }
                this.localExportName = jndiName;
            }
            if (this.exportIIOP) {
                // The POA name joins module id and bean name with an underscore, e.g. module m1
                // and bean Acct give m1_Acct.
                String poaName = moduleId + "_" + beanName;
                ArrayList<Policy> policyList = new ArrayList<>();
                SecurityInteropType ejbcsiDescriptor = deployD.getEJBCSIDescriptor();
                // Security policies are added only when a CSI descriptor exists, while the OTS
                // policy is added in every case and always last.
                if (ejbcsiDescriptor != null) {
                    EJBSecurity.setSecurityPolicy(ejbcsiDescriptor, poaName, policyList, this.runAsSubject);
                }
                policyList.add(new OTSPolicyImpl());
                initPOA(poaName, policyList);
            }
        } catch (Throwable ex) {
            throw new ContainerException(ex, JeusMessage_EJB3._2852, new String[] { moduleId, beanName });
        }
    }

    @Override
    protected void preStartService() throws ContainerException {
        // Runs the parent's start steps first, then bean info, object classes and finally the
        // homes.
        super.preStartService();
        initEJBBeanInfo(this.transactionInfo);
        initEJBObjectInfo();
        initEJBHomeInfo();
    }


    /**
     * JEUS EJB Container 구동에 필요한 여러 field들을 초기화 시켜주는 Helper method.
     *
     * @exception jeus.ejb.container.ContainerException initializing Information fail
     */
    protected final void initEJBHomeInfo() throws ContainerException {
        String ejbHomeImplClassName = deployD.getEJBHomeImplClassName();

        Class ejbHomeImplIIOPClass = null;

        // Remote home work happens only when an implementation class name is configured; the
        // localized home below is created from ejbHomeImplClass, so it depends on this load.
        if (ejbHomeImplClassName != null) {
            Constructor constructor;

            // ejb-home-impl is not null,
            // but remote
            // home is null (just for jndi name).
            try {
                ejbHomeImplClass = loader.loadClass(deployD.getEJBHomeImplClassName());
                if (this.exportIIOP) {
                    // The IIOP home class is loaded only when IIOP export is on.
                    ejbHomeImplIIOPClass = loader.loadClass(deployD.getIIOPEJBHomeImplClassName());
                }
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2874, new String[] { moduleId, beanName });
            }

            String ejbHomeClassName = deployD.getEJBHomeClassName();
            // The home implementation is created and exported only when a remote home interface is
            // named.
            if (ejbHomeClassName != null) {
                try {
                    ejbHomeClass = loader.loadClass(ejbHomeClassName);
                } catch (ClassNotFoundException ex) {
                    throw new ContainerException(ex, JeusMessage_EJB3._2877, new String[] { moduleId, beanName });
                }

                try {
                    ejbHomeImpl = (EJBHomeImpl) ejbHomeImplClass.newInstance();
                    ejbHomeImpl.setContainer(this);

                    // Plain export is skipped only when the IIOP type says IIOP only; a missing
                    // IIOP type counts as not IIOP only.
                    if (deployD.getExportIiopType() == null || !deployD.getExportIiopType().isOnlyIiop()) {
                        ejbHomeImpl.export();
                        // Logs which transport the export used, HTTP or plain RMI.
                        if (isHttpInvocation) {
                            if (logger.isLoggable(JeusMessage_EJB3._2881_LEVEL))
                                logger.logp(JeusMessage_EJB3._2881_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB3._2881);
                        } else{
                            if (logger.isLoggable(JeusMessage_EJB3._2883_LEVEL))
                                logger.logp(JeusMessage_EJB3._2883_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB3._2883);
                        }
                    }

                    if (this.exportIIOP) {
                        // The IIOP home is built through a public constructor taking the home
                        // implementation class, wraps the already created ejbHomeImpl, and is then
                        // attached back to it.
                        constructor = ejbHomeImplIIOPClass.getConstructor(ejbHomeImplClass);
                        IIOPHome ejbHomeImplIIOPImpl = (IIOPHome) constructor.newInstance(ejbHomeImpl);
                        ejbHomeImplIIOPImpl.export();
                        ejbHomeImpl.setIIOPHomeImpl(ejbHomeImplIIOPImpl);
                        if (logger.isLoggable(JeusMessage_EJB11._7187_LEVEL))
                            logger.logp(JeusMessage_EJB11._7187_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB11._7187);
                    }
                } catch (Exception ex) {
                    throw new ContainerException(ex, JeusMessage_EJB3._2884, new String[] { moduleId, beanName });
                }
            }
        }

        // && binds tighter than ||, so this runs when a local home is named, or when a remote home
        // is named and local invocation is optimized.
        if (deployD.getEJBHomeClassName() != null && this.isLocalInvocationOptimized || deployD.getEJBLocalHomeClassName() != null) {
            // Logs which of the two cases triggered the localized home.
            if (deployD.getEJBLocalHomeClassName() == null) {
                if (logger.isLoggable(JeusMessage_EJB3._2885_LEVEL))
                    logger.logp(JeusMessage_EJB3._2885_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB3._2885);
            } else {
                if (logger.isLoggable(JeusMessage_EJB3._2886_LEVEL))
                    logger.logp(JeusMessage_EJB3._2886_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB3._2886);
            }

            // ... just set the ejbLocalizedHomeImpl ...
            try {
                // A second instance of the remote home implementation class, tied to the remote
                // home set above as its remote counterpart.
                ejbLocalizedHomeImpl = (EJBHomeImpl) ejbHomeImplClass.newInstance();
                ejbLocalizedHomeImpl.setContainer(this);
                ejbLocalizedHomeImpl.setRemoteEJBHome(ejbHomeImpl);
            } catch (Exception ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2887, new String[] { moduleId, beanName });
            }

            if (logger.isLoggable(JeusMessage_EJB3._2888_LEVEL))
                logger.logp(JeusMessage_EJB3._2888_LEVEL, "Container", "initEJBHomeInfo", JeusMessage_EJB3._2888);
        }

        String localHomeClassName = deployD.getEJBLocalHomeClassName();
        String localHomeImplClassName = deployD.getEJBLocalHomeImplClassName();
        // When a local home is named, the block above has always created ejbLocalizedHomeImpl or
        // thrown, so it is present here.
        if (localHomeClassName != null) {
            try {
                ejbLocalHomeImplClass = loader.loadClass(localHomeImplClassName);
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2891, new String[] { moduleId, beanName });
            }

            try {
                ejbLocalHomeClass = loader.loadClass(deployD.getEJBLocalHomeClassName());
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2894, new String[] { moduleId, beanName });
            }

            try {
                ejbLocalHomeImpl = (EJBLocalHomeImpl) ejbLocalHomeImplClass.newInstance();
                // Linked both ways: the localized home holds the local implementation, and the
                // local implementation delegates to it.
                ejbLocalizedHomeImpl.setEJBLocalHomeImpl(ejbLocalHomeImpl);
                ejbLocalHomeImpl.setDelegate(ejbLocalizedHomeImpl);
                ejbLocalHomeImpl._setContainer(this);
            } catch (Exception ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2897, new String[] { moduleId, beanName });
            }
        }
    }


    /**
     * JEUS EJB Container 구동에 필요한 여러 field들을 초기화 시켜주는 Helper method.
     * 이중 EJBObject와 EJBObjectImpl성 객체들을 초기화하여 준다.
     *
     * @exception jeus.ejb.container.ContainerException initializing Information fail
     */
    protected final void initEJBObjectInfo() throws ContainerException {
        String ejbObjectImplClassName = deployD.getEJBObjectImplClassName();

        try {
            // The object implementation class serves both views, so it is loaded when either home
            // is named.
            if (deployD.getEJBHomeClassName() != null || deployD.getEJBLocalHomeClassName() != null) {
                ejbObjectImplClass = loader.loadClass(ejbObjectImplClassName);
                if (this.exportIIOP) {
                    ejbObjectImplIIOPClass = loader.loadClass(deployD.getIIOPEJBObjectImplClassName());
                }
            }
        } catch (ClassNotFoundException ex) {
            throw new ContainerException(ex, JeusMessage_EJB3._2906, new String[] { moduleId, beanName });
        }

        // The remote object interface is loaded only when a remote home is named.
        if (deployD.getEJBHomeClassName() != null) {
            String ejbObjectClassName = deployD.getEJBObjectClassName();
            try {
                ejbObjectClass = loader.loadClass(ejbObjectClassName);
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2909, new String[] { moduleId, beanName });
            }
        }

        // Local object implementation and interface are loaded only when a local home is named.
        if (deployD.getEJBLocalHomeClassName() != null) {
            String ejbLocalObjectImplClassName = deployD.getEJBLocalObjectImplClassName();
            try {
                ejbLocalObjectImplClass = loader.loadClass(ejbLocalObjectImplClassName);
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2912, new String[] { moduleId, beanName });
            }

            String ejbLocalObjectClassName = deployD.getEJBLocalObjectClassName();
            try {
                ejbLocalObjectClass = loader.loadClass(ejbLocalObjectClassName);
            } catch (ClassNotFoundException ex) {
                throw new ContainerException(ex, JeusMessage_EJB3._2915, new String[] { moduleId, beanName });
            }
        }
    }

    public String getEJBObjectName() {
        // ejbObjectClass is set by initEJBObjectInfo only when a remote home is named.
        return ejbObjectClass.getName();
    }

}
