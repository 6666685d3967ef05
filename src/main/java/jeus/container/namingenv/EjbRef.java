package jeus.container.namingenv;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.LinkRef;

import jeus.container.ExecutionModule;
import jeus.ejb.EJBUtils;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;

/**
 * Class represent 'ejb-ref', 'ejb-local-ref', and 'resource-env-ref' for ejb.
 */
public class EjbRef extends EnvRef{

    /**
     * beanName holds the ejb-link target; setEjbLink overwrites it, and getJndiName uses it only
     * in server mode when no other name was found.
     */
    protected String beanName;
    protected Class beanInterface;
    protected Boolean isHome;
    /**
     * Null until setRemote is called; getJndiName passes it as is, so null means the remote or
     * local kind is not decided yet.
     */
    protected Boolean isRemote;

    public EjbRef(String name){
        super(name);
    }

    /**
     * beanInterface must not be null here, because setIsHome calls isAssignableFrom on it and
     * would throw NullPointerException.
     */
    public EjbRef(String name, String beanName, Class beanInterface){
        super(name);
        this.beanName = beanName;
        this.beanInterface = beanInterface;
        setIsHome();

    }

    public String getBeanName(){
        return beanName;
    }

    public Class getBeanInterface(){
        return beanInterface;
    }

    /**
     * A home is either a remote EJBHome or an EJBLocalHome; any other interface, including a
     * business interface, gives false.
     */
    private void setIsHome() {
        if (EJBHome.class.isAssignableFrom(beanInterface) || EJBLocalHome.class.isAssignableFrom(beanInterface))
            isHome = true;
        else
            isHome = false;
    }

    /**
     * @return true if this ejbref represents home interface. false if remote interface 
     */
    public Boolean isHome() {
        return isHome;
    }

    /**
     * @return cached isRemote. Type of the EJB referred by this ref. null if not decided.
     */
    public Boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    /**
     * Sets the interface only when none is known yet, or when type is a subtype of the current
     * interface, so the interface can only get narrower. An unrelated type makes asSubclass throw
     * ClassCastException, and the current interface is kept.
     */
    @Override
    public void setType(Class type){
        if (beanInterface == null) {
            beanInterface = type;
            setIsHome();
        } else if (!beanInterface.equals(type)){
            try {
                type.asSubclass(beanInterface);
                beanInterface = type;
                setIsHome();
            } catch (Exception ignore) {
                // Just ignore
            }
        }
    }

    public void setEjbLink(String ejblink){
        beanName = ejblink;
    }

    @Override
    public Object getBindingObject (EnvironmentContext context)
            throws EnvironmentException{

        // When no JNDI name resolves, the ref name is used as the link target with its namespace
        // prefix removed.
        String jndiName = getJndiName(context);
        if(StringUtil.isNullOrEmpty(jndiName)){
            if (logger.isLoggable(JeusMessage_EJB12._9102_LEVEL)) {
                logger.log(JeusMessage_EJB12._9102_LEVEL, JeusMessage_EJB12._9102, name);
            }
            // strip the java: namespace prefix from the ref name, e.g.
            // 'java:global/env', 'java:global', 'java:app/env',
            // 'java:app', 'java:module/env', 'java:module'.
            if (name.startsWith("java:global/env")) {
                // The +1 skips the '/' after the prefix, so "java:global/env/ejb/A" gives "ejb/A".
                // A name equal to the prefix alone would throw StringIndexOutOfBoundsException.
                jndiName = name.substring("java:global/env".length()+1); // 1 mean '/' remove.
            } else if (!name.startsWith("java:")) {
                jndiName = name;
            } else if (name.startsWith("java:app/env")) {
                jndiName = name.substring("java:app/env".length()+1);
            } else if (name.startsWith("java:module/env")) {
                jndiName = name.substring("java:module/env".length()+1);
            } else if (name.startsWith("java:comp/env")) {
                jndiName = name.substring("java:comp/env".length()+1);
            } else if (name.startsWith("java:global")) {
                jndiName = name.substring("java:global".length()+1); // 1 mean '/' remove.
            } else if (name.startsWith("java:app")) {
                jndiName = name.substring("java:app".length()+1);
            } else if (name.startsWith("java:module")) {
                jndiName = name.substring("java:module".length()+1);
            } else if (name.startsWith("java:comp")) {
                jndiName = name.substring("java:comp".length()+1);
            } else {
                // Reached for any other java: namespace, for example "java:foo/x".
                throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9102, name));
            }
        }
        return new LinkRef(jndiName);
    }

    /**
     * Returns jndi name of the EJB referred to by this ref.
     * @param context EnvironmentContext
     * @return Jndi name.
     */
    public String getJndiName(EnvironmentContext context) {
        // ejbref processing order is below
        // 1. export name mapped in the environment mapping
        // 2. lookup-name
        // 3. mapped-name
        // 4. ejb-link in ejb-ref
        // 5. automatic jndi name matching, just check ejbinterface
        String jndiName = getMappedJndiName(context.getEnvironmentMapping());
        if (jndiName == null) {
            jndiName = lookupName;
        }
        if (StringUtil.isNullOrEmpty(jndiName)) {
            jndiName = mappedName;
        }

        // Names starting with "java:" are returned as they are. Other names are turned into the
        // internal EJB key when the interface is known.
        if(!StringUtil.isNullOrEmpty(jndiName)){
            if(jndiName.startsWith("java:"))
                return jndiName;
        
            if (beanInterface != null) {
                // isHome is set together with beanInterface, in the constructor and in setType, so
                // it is non-null whenever beanInterface is non-null.
                assert (isHome != null);

                // compute the ejb key name including ejb jndi name, home differentiator and
                // interface type as considering multiple interfaces can implement one bean.
                // Ex:
                // jndiName           = ejb1
                // ejbjndi.postfix    = $JEUS_HOME
                // interface impl     = com.example.jeus.TestHome
                // result:
                // ejb/ejb1$JEUS_HOME$true$com.example.jeus.TestHome
                // jndiName           = ejb1
                // ejbjndi.postfix    = $JEUS_HOME
                // interface impl     = com.example.jeus.TestLocalHome
                // result:
                // ejb/ejb1$JEUS_HOME$false$com.example.jeus.TestLocalHome
                jndiName = EJBUtils.getActualEjbJndiName(jndiName, !isHome, beanInterface.getName());
                return jndiName;
            }
            return jndiName;
        }

        // client mode
        if(!context.isServerMode())
            return jndiName;

        // server mode: resolve the jndi name from the module.
        ExecutionModule module = context.getModule();
        // if no jndi name was found yet, we check its ejb-link and interface.
        if (StringUtil.isNullOrEmpty(jndiName) && !StringUtil.isNullOrEmpty(beanName)) {
            String intfName = beanInterface == null? null : beanInterface.getName();
            jndiName = module.getEJBJndiNameFrom(beanName, intfName, isRemote);
        }

        // if jndiName from above scenario still is empty,
        // we check the interface alone to get jndi name.
        if (StringUtil.isNullOrEmpty(jndiName)) {
            // The empty ejb-name asks the module to match by interface alone.
            if(beanInterface != null) // default ejb-name is ""
                jndiName = module.getEJBJndiNameFrom("", beanInterface.getName(), isRemote);
        }

        return jndiName;
    }

    private String getMappedJndiName (JndiEnvironmentMappingGroup mapping) {
        return getMatchingJndiName(mapping.getEjbRefMapping());
    }
}
