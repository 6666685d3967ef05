package jeus.container.namingenv;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;

/**
 * The base class of all 'environment-entry', 'resource-ref',
 * 'resource-env-ref', 'ejb-ref', and 'ejb-local-ref' elements 
 * in deployment descriptor.
 */
public abstract class EnvRef {

    protected static final JeusLogger logger = NamingEnvManager.logger;

    // env's name (ex. jdbc/table)
    protected String name;
    protected String description;
    // jndi look up name
    protected String lookupName;
    // mapped name
    protected String mappedName;
    // determine injectable for this env-ref.
    protected boolean isInjectable = true;
    // if true, bound under java:app/env instead of java:comp/env
    private boolean isDefinedApp = false;

    protected boolean globalScope;

    public EnvRef() {
    }

    public EnvRef(String name) {
        // Only checked when assertions are enabled. The default constructor leaves name null, but
        // equals and hashCode allow for that.
        assert(name != null && !name.equals(""));
        this.name = name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public String getLookupName() {
        return lookupName;
    }

    /**
     * Returns the jndi name by which this resource instance is bound into the system.
     * @return	the name by which this resource instance is bound
     */
    public String getJndiExportName() {
        // A lookup-name in a java: namespace takes precedence over the ref's own name as the
        // export name. getBindName ignores the lookup-name.
        if (!StringUtil.isNullOrEmpty(lookupName) && lookupName.startsWith("java:")) {
            return lookupName;
        }
        if (name.startsWith("java:")) {
            return name;
        }
        if (isDefinedApp) {
            return "java:app/env/" + name;
        }
        return "java:comp/env/" + name;
    }

    public String getBindName() {
        if (name.startsWith("java:")) {
            return name;
        }
        if (isDefinedApp) {
            return "java:app/env/" + name;
        }
        return "java:comp/env/" + name;
    }

    public boolean isInjectable() {
        return isInjectable;
    }

    public void setInjectable(boolean injectable) {
        isInjectable = injectable;
    }

    public void setGlobalScope(boolean globalScope) {
		this.globalScope = globalScope;
    }
    
    public boolean isGlobalScope() {
		return globalScope;
    }

    public String getMappedName () {
        return mappedName;
    }

    /**
     * Null or empty values are ignored, so an earlier mapped name is never cleared.
     */
    public void setMappedName (String mappedName) {
        if (!StringUtil.isNullOrEmpty(mappedName))
            this.mappedName = mappedName;
    }

    /**
     * subclass can override this method.
     * @param type a type.
     */
    public void setType(Class type) {
    }

    public void setDefinedApplication(boolean isDefinedApp) {
        this.isDefinedApp = isDefinedApp;
    }

    public abstract Object getBindingObject (EnvironmentContext context) throws EnvironmentException;

    /**
     * Returns object bound in ic by this class.
     * @param ic
     * @return bound object.
     * @throws NamingException
     */
    public Object getBoundObject(InitialContext ic) throws NamingException{
        String jndiName = getJndiExportName();
        return ic.lookup(jndiName);
    }

    protected String getMatchingJndiName(JndiRefType jndiRef) {
        if (jndiRef != null) {
            List<JndiInfoType> jndiInfoList = jndiRef.getJndiInfo();

            // Ref names are compared after trimming, but this ref's own name is not trimmed. The
            // first match with a non-blank export name wins, and blank export names are skipped.
            for (JndiInfoType jndiInfo : jndiInfoList) {
                if (name.equals(jndiInfo.getRefName().trim())) {
                    String exportName = jndiInfo.getExportName();
                    if (exportName != null && !(exportName.trim()).equals("")) {
                        return exportName.trim();
                    }
                }
            }
        }
        return null; // if matched exportName cannot be found
    }

    public void clearResource() {
    }

    /**
     * @param o the other object.
     * @return equals
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnvRef envRef = (EnvRef) o;

        // Refs of the same concrete class are equal exactly when their names match, whatever the
        // JNDI names or types.
        return !(name != null ? !name.equals(envRef.name) : envRef.name != null);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

}
