/*
 * Turns the EJB annotations on a bean class into container metadata held in a BeanInfo. process
 * builds a ClassAnnotationReader, registers this processor, an environment processor, a security
 * processor and, when clustering resolves to on, a clustering processor, then lets the reader walk
 * the class. Afterwards it copies what those processors collected into the BeanInfo and, outside a
 * WAR, registers the bean's naming environment with the application. processMethod records
 * callbacks, interceptor bindings, timeout and calendar timer methods, and transaction attributes,
 * while subclasses supply processClass. getProcessor picks the subclass from the bean type.
 */
package jeus.ejb.metadata.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.MessageDriven;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.ejb.Schedule;
import javax.ejb.ScheduleExpression;
import javax.ejb.Schedules;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.interceptor.AroundConstruct;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.security.EjbSecurityAnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.ValidationException;
import jeus.ejb.Clustered;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EJBMetadataProcessor;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * Subclasses must implement processClass; of the other reader callbacks only processMethod does
 * work here, and the rest are empty hooks a subclass may override.
 */
public abstract class EJBAnnotationProcessor extends EJBMetadataProcessor implements AnnotationProcessor {
    protected ModuleInfo moduleInfo;
    protected BeanInfo beanInfo;
    protected EnvironmentAnnotationProcessor envProcessor;
    protected EjbSecurityAnnotationProcessor securityProcessor;
    protected EJBClusteringAnnotationProcessor clusteringProcessor;

    protected EJBAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        this.moduleInfo = moduleInfo;
        this.beanInfo = beanInfo;

        // The environment processor starts from the bean's current naming environment, and process
        // later stores its result back into the BeanInfo.
        this.envProcessor = new EnvironmentAnnotationProcessor(beanInfo.getBeanNamingEnvironment());
        this.securityProcessor = new EjbSecurityAnnotationProcessor();

        // isStatefulSessionBean reads this.beanInfo, so this line must stay after the assignment
        // above. The stateful flag decides whether the clustering processor marks create as
        // idempotent by default. This processor is always built but only registered when process
        // resolves clustering to on.
        this.clusteringProcessor = new EJBClusteringAnnotationProcessor(isStatefulSessionBean());
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    /**
     * True when the class carries any one of the three session bean annotations.
     */
    public static boolean isSessionBean(Class cls) {
        if (cls.isAnnotationPresent(Stateless.class)) {
            return true;
        }
        if (cls.isAnnotationPresent(Stateful.class)) {
            return true;
        }
        if (cls.isAnnotationPresent(Singleton.class)) {
            return true;
        }
        return false;
    }

    public static boolean isMessageDrivenBean(Class cls) {
        if (cls.isAnnotationPresent(MessageDriven.class)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the annotations of the bean class with this processor and the environment, security and
     * (if enabled) clustering processors, then stores the collected naming environment, security
     * information and clustering information into the bean information.
     *
     * @param cls Bean class
     * @throws ValidationException
     */
    public void process(Class cls) throws ValidationException {
        // Every processor has to be added to the reader before reader.process runs, including the
        // clustering processor, which is only added further down.
        ClassAnnotationReader reader = new ClassAnnotationReader(cls);
        reader.addAnnotationProcessor(this);

        // Environment and security annotations
        reader.addAnnotationProcessor(envProcessor);
        reader.addAnnotationProcessor(securityProcessor);

        // Clustering Annotations
        Annotation annotation;
        // Clustering is decided in three steps, each able to override the one before: the
        // annotation, then the descriptor's enable-clustering setting, then the module's
        // clustered-application check. For example, @Clustered together with a descriptor value of
        // false ends as false.
        boolean isClustered = false;

        if ((annotation = cls.getAnnotation(Clustered.class)) != null) {
            Clustered ann = (Clustered) annotation;
            isClustered = true;

            // useDlr is taken from the annotation at this point and is not reset if a later step
            // turns clustering off.
            beanInfo.setUseDlr(ann.useDlr());
        }

        // Merges with what's defined in descriptor
        // The descriptor overrides the annotation.
        JeusBeanType jeusBean = beanInfo.getJeusBeanType();
        if (jeusBean != null) {
            ClusteringType cluster = jeusBean.getClustering();
            if (cluster != null && cluster.isSetEnableClustering()) {
                if (cluster.getEnableClustering())
                    isClustered = true;
                else
                    isClustered = false;
            }
        }

        // When moduleInfo is null this check is skipped, so the annotation and descriptor alone
        // decide.
        if (moduleInfo != null && !moduleInfo.getEjbModuleDeployer().isClusteredApplication())
            isClustered = false;

        if (isClustered)
            reader.addAnnotationProcessor(clusteringProcessor);

        // @Clustered, @Idempotent
        // @Replication, @CreateIdempotent
        List<Class> ejbList = reader.process(false);

        if (moduleInfo != null && !moduleInfo.getEjbModuleDeployer().isEjbInWar()) {
        	ApplicationNamingEnvManager appNamingEnvManager = moduleInfo.getEjbModuleDeployer().getAppNamingEnvManager();
        	// The key is "_" + module id + "/" + bean name; module "m1" and bean "OrderBean" give
        	// "_m1/OrderBean". Skipped for EJBs packaged in a WAR and when moduleInfo is null.
        	appNamingEnvManager.addCompNamingEnvironment("_" + moduleInfo.getModuleId() + "/" + beanInfo.getBeanName(), beanInfo.getBeanNamingEnvironment(), moduleInfo.getEjbModuleDeployer().getModuleName());
        }
        // Save the fetched data as bean information
        NamingEnvironment namingEnvironment = envProcessor.getNamingEnvironment();
        if (ejbList != null && !ejbList.isEmpty()) {
            namingEnvironment.addCheckedClassList(ejbList);
        }

        beanInfo.setBeanNamingEnvironment(namingEnvironment);
        beanInfo.setSecurityAnnotationInfo(securityProcessor.getSecurityInfo());

        if (isClustered) {
            beanInfo.setClustered(true);
            beanInfo.setHomeIdempotentMethods(clusteringProcessor.getHomeIdempotentMethods());
            // Remote idempotent methods are merged into the table the BeanInfo already holds,
            // while the home idempotent and replication tables are replaced outright.
            beanInfo.getRemoteIdempotentMethods().merge(clusteringProcessor.getRemoteIdempotentMethods());
            beanInfo.setReplicationModeOfMethods(clusteringProcessor.getReplicationModeOfMethods());
            beanInfo.setReplicationModeOfBean(clusteringProcessor.getReplicationModeOfClass());
        }
    }

    public void initialize(Class cls) {
    }

    public abstract void processClass(Class cls) throws ValidationException;

    public void processField(Field f) throws ValidationException {
    }

    public void processConstructor(Constructor constructor) throws ValidationException {
    }

    /**
     * The reader calls this for each method. Every annotation check is independent, so one method
     * can be, for example, both a PostConstruct callback and a transactional method.
     */
    @Override
    public void processMethod(Method m) throws ValidationException {
        int modifiers = m.getModifiers();
        InterceptorInfo beanClsInterceptorInfo = beanInfo.getBeanClassInterceptorInfo();

        if (m.isAnnotationPresent(AroundInvoke.class)) {
            beanClsInterceptorInfo.addAroundInvokeMethod(m);
        }
        if (m.isAnnotationPresent(AroundTimeout.class)) {
            beanClsInterceptorInfo.addAroundTimeoutMethod(m);

        }
        if (m.isAnnotationPresent(PostConstruct.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, m);
            // The method is both appended to the callback list and remembered as the bean class's
            // own PostConstruct method.
            beanClsInterceptorInfo.setPostConstructOnBeanClass(m);
        }
        if (m.isAnnotationPresent(PreDestroy.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.PRE_DESTROY, m);
            beanClsInterceptorInfo.setPreDestroyOnBeanClass(m);
        }
        if (m.isAnnotationPresent(PrePassivate.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.PRE_PASSIVATE, m);
            beanClsInterceptorInfo.setPrePassivateMethod(m);
        }
        if (m.isAnnotationPresent(PostActivate.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.POST_ACTIVATE, m);
            beanClsInterceptorInfo.setPostActivateMethod(m);
        }
        if (m.isAnnotationPresent(AroundConstruct.class)) {
            try {
                // A ValidationException from registering the around-construct method is rethrown
                // as InvalidAnnotationException. The callback is only added after registration
                // succeeds.
                beanClsInterceptorInfo.setAroundConstructMethod(m);
            } catch (ValidationException e) {
                throw new InvalidAnnotationException(e);
            }
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.AROUND_CONSTRUCT, m);
        }

        // Method-level interceptor bindings are read only from public methods, so @Interceptors on
        // a non-public method has no effect here.
        if (Modifier.isPublic(modifiers)) {
            if (m.isAnnotationPresent(Interceptors.class)
                    || m.isAnnotationPresent(ExcludeDefaultInterceptors.class)
                    || m.isAnnotationPresent(ExcludeClassInterceptors.class)) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            }

        }
        if (m.isAnnotationPresent(Timeout.class)) {
            if (!isValidTimeoutMethod(m)) {
                throw new InvalidAnnotationException("The timeout method signature is not valid");
            }
            //case of merging for descriptor and annotation, descriptor should be considered first
            if(!beanInfo.isTimeoutMethodDefinedByDescriptor()) {
                beanInfo.setTimeoutMethod(m);
            }
        }

        if (m.isAnnotationPresent(Schedule.class)) {

            // The signature check runs before anything is recorded, so an invalid method fails
            // deployment instead of producing a timer.
            if (!isValidTimeoutMethod(m)) {
                throw new InvalidAnnotationException("The timeout method signature is not valid" + m);
            }

            Schedule scheduleAnnotation = m.getAnnotation(Schedule.class);
            ScheduleExpression scheduleExpr = transformScheduleAnnotationIntoExpression(scheduleAnnotation);
            ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(scheduleExpr);
            TimerConfig timerConfig = new TimerConfig();
            
            // On a web-profile domain a persistent schedule marks the bean as not meeting the spec
            // and logs a message, but processing goes on and the timer is still configured as
            // persistent.
            if (JeusEnvironment.currentDomain() != null && JeusEnvironment.currentDomain().isWebProfile() && scheduleAnnotation.persistent()) {
                beanInfo.setSatisfySpec(false);
                if (logger.isLoggable(JeusMessage_EJB13._10113_LEVEL)) {
                    logger.log(JeusMessage_EJB13._10113_LEVEL, JeusMessage_EJB13._10113, beanInfo.getBeanName());
                }
            }
            
            // the default value fo TimerConfig.persistent() is true
            timerConfig.setPersistent(scheduleAnnotation.persistent());
            timerConfig.setInfo(scheduleAnnotation.info());

            addCalendarTimerInformation(beanInfo, m, interpretor, timerConfig);
        }

        if (m.isAnnotationPresent(Schedules.class)) {
            if (!isValidTimeoutMethod(m)) {
                throw new InvalidAnnotationException("The timeout method signature is not valid" + m);
            }
            // Each contained Schedule gets its own expression, interpreter and TimerConfig, and
            // runs through the same steps as a single @Schedule.
            for (Schedule scheduleAnnotation : m.getAnnotation(Schedules.class).value()) {

                ScheduleExpression scheduleExpr = transformScheduleAnnotationIntoExpression(scheduleAnnotation);
                ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(scheduleExpr);
                TimerConfig timerConfig = new TimerConfig();
                
                if (JeusEnvironment.currentDomain() != null && JeusEnvironment.currentDomain().isWebProfile() && scheduleAnnotation.persistent()) {
                    beanInfo.setSatisfySpec(false);
                    if (logger.isLoggable(JeusMessage_EJB13._10113_LEVEL)) {
                        logger.log(JeusMessage_EJB13._10113_LEVEL, JeusMessage_EJB13._10113, beanInfo.getBeanName());
                    }
                }
                
                // the default value fo TimerConfig.persistent() is true
                timerConfig.setPersistent(scheduleAnnotation.persistent());
                timerConfig.setInfo(scheduleAnnotation.info());

                addCalendarTimerInformation(beanInfo, m, interpretor, timerConfig);
            }
        }

        // The method's own attribute wins. Otherwise the annotation on the declaring class
        // applies, which for an inherited method is the superclass, not the bean class. With
        // neither present, nothing is written to the table.
        if (m.isAnnotationPresent(TransactionAttribute.class)) {
            TransactionAttributeType txAttr = m.getAnnotation(TransactionAttribute.class).value();
            beanInfo.getTxAttrTable().set(m.getName(), m.getParameterTypes(), null, txAttr);
        } else {
            Class declClass = m.getDeclaringClass();
            if (declClass != null) {
                if (declClass.isAnnotationPresent(TransactionAttribute.class)) {
                    TransactionAttributeType txAttr =
                            ((TransactionAttribute) declClass.getAnnotation(TransactionAttribute.class)).value();
                    beanInfo.getTxAttrTable().set(m.getName(), m.getParameterTypes(), null, txAttr);
                }
            }
        }
    }

    /**
     * Every field of the annotation is copied into the expression. The time zone is only set when
     * it is non-empty, so an empty value leaves the expression's default in place.
     */
    private ScheduleExpression transformScheduleAnnotationIntoExpression(Schedule scheduleAnnotation) {
        ScheduleExpression scheduleEx = new ScheduleExpression();
        scheduleEx.second(scheduleAnnotation.second());
        scheduleEx.minute(scheduleAnnotation.minute());
        scheduleEx.hour(scheduleAnnotation.hour());
        scheduleEx.dayOfWeek(scheduleAnnotation.dayOfWeek());
        scheduleEx.month(scheduleAnnotation.month());
        scheduleEx.dayOfMonth(scheduleAnnotation.dayOfMonth());
        scheduleEx.year(scheduleAnnotation.year());

        if (!StringUtil.isNullOrEmpty(scheduleAnnotation.timezone())) {
            scheduleEx.timezone(scheduleAnnotation.timezone());
        }
        return scheduleEx;
    }

    public void processFinished() throws ValidationException {
    }

    /**
     * A null or empty name falls back to the simple class name; for example, class com.x.OrderBean
     * with name "" gives "OrderBean".
     */
    public static String determineBeanName(String nameInAnnotation, Class beanClass) {
        String beanName = nameInAnnotation;
        if (beanName == null || beanName.equals("")) {
            //Use the unqualified bean class name by default
            beanName = beanClass.getSimpleName();
        }
        return beanName;
    }

    /**
     * Joins the fully qualified class name and the field name, e.g. "com.x.OrderBean/dataSource".
     */
    protected static String getDefaultName(Class cls, Field f) {
        return cls.getName() + "/" + f.getName();
    }

    /**
     * The class-level binding is merged into what the BeanInfo already holds instead of replacing
     * it.
     */
    protected void processClassLevelInterceptors(Class cls, BeanInfo beanInfo) throws ValidationException {
        InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(cls, beanInfo);
        beanInfo.mergeClassInterceptorBinding(bindingInfo);
    }

    /**
     * Check and compose virtual descriptor information associated with interceptor binding.
     */
    protected InterceptorBindingInfo composeInterceptorBindingInfo(AnnotatedElement element, BeanInfo beanInfo) throws ValidationException {
    	
        // Interceptor infos are cached on the module. The first binding that names a class builds
        // it with composeInterceptorInfo and stores it, and later bindings reuse that same
        // instance. Interceptors are added in the order the annotation lists them. Without
        // @Interceptors, or with an empty list, the binding has no interceptors but still carries
        // both exclusion flags.
        Interceptors interceptors = element.getAnnotation(Interceptors.class);
        boolean excludeDefaultInterceptors = element.isAnnotationPresent(ExcludeDefaultInterceptors.class);
        boolean excludeClassInterceptors = element.isAnnotationPresent(ExcludeClassInterceptors.class);
        InterceptorBindingInfo bindingInfo = new InterceptorBindingInfo();

        if (interceptors != null) {
            Class[] interceptorClasses = interceptors.value();
            if (interceptorClasses.length > 0) {
                for (Class cls : interceptorClasses) {
                	
                	//Keep module level interceptor info
                	InterceptorInfo info = beanInfo.getModuleInfo().getInterceptorInfo(cls);
                	if(info == null) {
                		info = composeInterceptorInfo(cls, false);
                		
                		beanInfo.getModuleInfo().putInterceptorInfo(cls, info);
                	}
                	
                    bindingInfo.addInterceptor(info);
                }
            }
        }

        bindingInfo.setExcludeDefaultInterceptors(excludeDefaultInterceptors);
        bindingInfo.setExcludeClassInterceptors(excludeClassInterceptors);

        return bindingInfo;
    }

    /**
     * The bean-managed flag is only written when the annotation is present; otherwise whatever the
     * BeanInfo already holds is left as is.
     */
    protected void processTransactionManagement(Class cls, BeanInfo beanInfo) {
        boolean beanManagedTx = false;
        if (cls.isAnnotationPresent(TransactionManagement.class)) {
            TransactionManagement tx = (TransactionManagement) cls.getAnnotation(TransactionManagement.class);
            beanManagedTx = tx.value() == TransactionManagementType.BEAN;
            beanInfo.setBeanManagedTx(beanManagedTx);
        }
    }

    /**
     * Each bean type uses its own annotation processor.
     * Prepare it for each one; entity beans have none.
     */
    public static EJBAnnotationProcessor getProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        EJBAnnotationProcessor processor = null;

        // Entity beans and any other type return null, so callers must handle a missing processor.
        switch (beanInfo.getEJBType()) {
            case SESSION:
                processor = new SessionAnnotationProcessor(moduleInfo, beanInfo);
                break;
            case MESSAGE_DRIVEN:
                processor = new MDBAnnotationProcessor(moduleInfo, beanInfo);
                break;
            case ENTITY:
                processor = null;
                break;
            default:
                processor = null;
        }

        return processor;
    }

    /**
     * Any BeanInfo that is not a SessionBeanInfo counts as not stateful.
     */
    protected boolean isStatefulSessionBean() {
        if (beanInfo instanceof SessionBeanInfo) {
            SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
            return sessionBeanInfo.isStateful();
        } else {
            return false;
        }
    }

}
