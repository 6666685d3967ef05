/*
 * Keeps a static registry of named security domains, each holding its registered services and its
 * key store, trust store, login and cache settings. Services are filed by type in a one-to-many
 * map. Six service types are also kept in a single-instance map that getOneService reads. Each
 * thread keeps a stack of current domains: setCurrentDomain pushes, unsetCurrentDomain pops, and a
 * second thread-local caches the top. Child threads inherit only the parent's top domain. The
 * static maps are copy-on-write, so readers need no lock, and each domain's code and anonymous
 * subjects are created when the domain is added or on first lookup.
 */
package jeus.security.base;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.ObjectName;

import jeus.security.impl.login.JeusSecurityConfiguration;
import jeus.security.resource.CacheInfo;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.spi.SubjectFactoryService;
import jeus.security.spi.UserCertMappingService;
import jeus.security.util.OneToManyMap;
import jeus.util.ArrayListStack;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * 安全域，管理域内注册的安全服务及相关配置
 */
public final class Domain {
    /**
     * 系统授权域名称
     */
    public static final String SYSTEM_DOMAIN_NAME = "SYSTEM_DOMAIN";
    /**
     * Read once at class initialization, so changing the system property later has no effect; when
     * it is unset, the name falls back to the same value as SYSTEM_DOMAIN_NAME.
     */
    private static final String theDefaultDomainName = System.getProperty("jeus.security.default.domainName", "SYSTEM_DOMAIN");
    public static final String DEFAULT_APPLICATION_DOMAIN_NAME = theDefaultDomainName;

    /**
     * 是否使用JACC
     */
    private boolean isJACCUsed;

    /**
     * 当前线程的授权域栈，子线程只继承父线程栈顶的授权域
     */
    private static final ThreadLocal<ArrayListStack<Domain>> currentDomain = new InheritableThreadLocal<ArrayListStack<Domain>>() {
        // A thread that inherits nothing starts with an empty stack, so getCurrentDomain falls
        // back to the environment's default domain.
        protected ArrayListStack<Domain> initialValue() {
            return new ArrayListStack<>();
        }

        // The child gets a fresh stack holding at most the parent's top domain, so pushes and pops
        // in either thread never affect the other. Example: parent stack [A, B] gives child [B],
        // and one unsetCurrentDomain in the child empties it.
        protected ArrayListStack<Domain> childValue(ArrayListStack<Domain> parentValue) {
            ArrayListStack<Domain> s = new ArrayListStack<>();            
            if (!parentValue.isEmpty()) {
                s.push(parentValue.peek());
            }
            return s;
        }
    };

    /**
     * 系统现有授权域，写时复制以控制并发
     */
    private static final CopyOnWriteMap<String, Domain> domains = new CopyOnWriteMap<>();

    /**
     * 当前线程的当前授权域，缓存授权域栈的栈顶
     */
    private static final ThreadLocal<Domain> currentDomainObj = new ThreadLocal<>();

    /**
     * 每个授权域各有一个编码主体和一个匿名主体，按域名保存
     */
    private static final CopyOnWriteMap<String, CodeSubject> codeSubjects = new CopyOnWriteMap<>();
    /**
     * Keyed by domain name like codeSubjects; addDomain and removeDomain keep both maps in step
     * with domains.
     */
    private static final CopyOnWriteMap<String, AnonymousSubject> anonymousSubjects = new CopyOnWriteMap<>();

    /**
     * 授权域上可以注册多个服务，key为服务类型
     */
    private final OneToManyMap<Class, Service> services = new OneToManyMap<>();

    /**
     * 特殊的服务只能唯一指定，按服务类型保存
     */
    private final Map<Class, Service> onlyOneServices = new HashMap<>();

    /**
     * 当前授权域名称
     */
    private final String name;
    /**
     * Default text from the message bundle; the two-argument constructor replaces it only for a
     * non-null description.
     */
    private String description = JeusMessageBundles.getMessage(JeusMessage_Security._202);

    /**
     * Opaque object set and returned through setDomainMBean and getDomainMBean; nothing else here
     * reads it.
     */
    private Object securityDomainMo;

    /**
     * LoginConfig 配置信息
     */
    private JeusSecurityConfiguration loginConfig;

    /**
     * Cache配置信息
     */
    private CacheInfo cacheInfo;

    /**
     * 证书相关的密钥库和信任库
     */
    private KeyStore keyStore;

    private String keyStorePath;

    private char[] keyStorePass;

    private char[] keyStoreKeyPass;

    private String keyStoreAlias;

    private KeyStore trustStore;

    private String trustStorePath;

    private char[] trustStorePass;

    /**
     * 安全机制具体用到的类名
     */
    private String policyClassName = "jeus.security.base.Policy";

    private String userPrincipalClassName = "jeus.security.resource.PrincipalImpl";

    private String rolePrincipalClassName = "jeus.security.resource.RolePrincipalImpl";
    
    /**
     * Stored and returned only; its meaning depends on the code that reads it.
     */
    private boolean enableDigistService; 
    
    private boolean enableClientCertService;

    /**
     * LoginConfig配置信息
     */
    public JeusSecurityConfiguration getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(JeusSecurityConfiguration loginConfig) {
        this.loginConfig = loginConfig;
    }

    public boolean isJACCUsed() {
        return isJACCUsed;
    }

    public void setJACCUsed(boolean isJACCUsed) {
        this.isJACCUsed = isJACCUsed;
    }

    /**
     * 根据域名创建授权域
     */
    public Domain(String name) {
        this.name = name;
    }

    public Domain(String name, String description) {
        this(name);
        if(null != description) {
            this.description = description;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * 获取授权域描述
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 判断授权域内是否存在对应服务
     * @param type 服务类型
     * @return 是否存在
     */
    public boolean containsService(Class type) {
        return services.containsKey(type);
    }

    /**
     * 注册服务
     *
     * @param s 服务实体
     */
    public void addService(Service s) {
        // The back-reference is set before insertion, so the service already knows its domain when
        // it is stored.
        s.setDomain(this);
        // Several services of one type accumulate under the same key.
        services.put(s.getType(), s);
        // For these six types a later add overwrites the single-service entry, so getOneService
        // returns the most recently added instance of that type.
        if (s.getType() == AuthenticationService.class || s.getType() == AuthorizationService.class ||
            s.getType() == AuthenticationRepositoryService.class || s.getType() == AuthorizationRepositoryService.class ||
            s.getType() == UserCertMappingService.class || s.getType() == SubjectFactoryService.class) {
            onlyOneServices.put(s.getType(), s);
        }
    }

    /**
     * 去除服务
     *
     * @param s 服务实体
     */
    public void removeService(Service s) {
        // The back-reference is cleared before the service leaves both maps.
        s.setDomain(null);
        services.removeValue(s.getType(), s);
        // Drops the single-service entry for this type only if it holds this instance.
        if (s.getType() == AuthenticationService.class || s.getType() == AuthorizationService.class ||
            s.getType() == AuthenticationRepositoryService.class || s.getType() == AuthorizationRepositoryService.class ||
            s.getType() == UserCertMappingService.class || s.getType() == SubjectFactoryService.class) {
            onlyOneServices.remove(s.getType(), s);
        }
    }

    /**
     * 初始化授权域中的所有服务
     *
     * @throws ServiceException
     * @throws SecurityException
     */
    public void createAll() throws ServiceException, SecurityException {
        // Calls create on every registered service without checking isCreated, unlike getServices;
        // an exception from one service stops the loop, and later services stay uncreated.
        for (Service s : services.values()) s.create();
    }

    /**
     * 关闭授权域中的所有服务
     */
    public void destroyAll() {
        for (Service s : services.values()) s.destroy();
    }

    /**
     * Empties both maps together so the single-service map never names a service the multimap no
     * longer holds.
     */
    public void clearServices() {
        services.clear();
        onlyOneServices.clear();
    }

    /**
     * 获取域内指定类型的所有服务，尚未创建的服务会先被创建
     *
     * @param type 服务类型
     * @return 服务集合
     * @throws ServiceException
     * @throws SecurityException
     */
    public Collection<Service> getServices(Class type) throws ServiceException, SecurityException {
        // The services are copied into a new list, so the lazy-create loop and the caller work on
        // that list, not on the multimap's collection.
        ArrayList<Service> services = new ArrayList<>();
        Collection<Service> orgServices = this.services.get(type);
        services.addAll(orgServices);

        // With nothing registered for the type, an immutable empty list is returned and nothing is
        // created.
        if (services.size() == 0) 
            return Collections.emptyList();
        else {
            // Creates each service lazily on first lookup; one that is already created is left as
            // it is.
            for (Service s : services)
                if (!s.isCreated()) s.create();
        }

        return services;
    }

    /**
     * 获取域内指定类型的唯一服务，安全机制未安装时返回null
     *
     * @param type 服务类型
     * @return 服务
     * @throws ServiceException 没有对应服务
     * @throws SecurityException
     */
    public Service getOneService(Class type) throws ServiceException, SecurityException {
        // When security is not installed, this prints a notice and returns null instead of
        // throwing, so callers must handle null.
        if (!SecurityInstaller.isSecurityInstalled()) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security._201));
            return null;
        }
        // Only the single-service map is read, so a type outside the six listed in addService
        // always throws here even when registered. The service is returned without a create call,
        // unlike getServices.
        Service service = onlyOneServices.get(type);
        if (service == null) {
            throw new ServiceException(
                ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._2, new Object[]{type.getName(), getName()}));
        }
        return service;
    }

    /**
     * 获取域内指定类型的服务，至少需要一个
     *
     * @param type 服务类型
     * @return 服务集合
     * @throws ServiceException 没有对应服务
     * @throws SecurityException
     */
    public Collection<Service> getOneOrMoreServices(Class type) throws ServiceException, SecurityException {
        // Delegates to getServices so lazy creation happens before the emptiness check.
        Collection<Service> services = getServices(type);
        if (services.size() == 0) {
            throw new ServiceException(
                ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._2, new Object[]{type.getName(), getName()}));
        }
        return services;
    }

    /**
     * 获取域内指定类型的服务，可以没有
     *
     * @param type 服务类型
     * @return 服务集合
     * @throws ServiceException
     * @throws SecurityException
     */
    public Collection<Service> getZeroOrMoreServices(Class type) throws ServiceException, SecurityException {
        return getServices(type);
    }

    /**
     * Returns every registered service as stored, without creating any.
     */
    public Collection<Service> getServices() {
        return services.values();
    }

    public boolean isEmptyService() {
        return services.isEmpty();
    }

    /**
     * On a miss a new empty domain is registered, but unlike addDomain no code or anonymous
     * subject is stored; those are made later by getCodeSubject and getAnonymousSubject.
     */
    public static Domain getDomain(String name) throws ServiceException {
        Domain d = domains.get(name);
        if (d == null) {
            d = new Domain(name);
            domains.put(name, d);
        }

        return d;
    }

    /**
     * 获取所有域
     *
     * @return 所有域
     */
    public static Collection<Domain> getDomains() {
        // Each write replaces the backing map, so this view keeps showing the domains present at
        // the time of the call.
        return domains.values();
    }

    /**
     * 注册域
     *
     * @param d 域
     * @throws ServiceException 域为null
     */
    public static void addDomain(Domain d) throws ServiceException {
        if (d == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._3));
        }
        // An existing domain with the same name is replaced, and its code and anonymous subjects
        // are replaced by fresh ones.
        domains.put(d.getName(), d);
        codeSubjects.put(d.getName(), new CodeSubject(d.getName()));
        anonymousSubjects.put(d.getName(), new AnonymousSubject(d.getName()));
    }

    /**
     * 清除域信息
     *
     * @param d 域
     * @throws ServiceException 域为null
     */
    public static void removeDomain(Domain d) throws ServiceException {
        if (d == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._4));
        }
        domains.remove(d.getName());
        codeSubjects.remove(d.getName());
        anonymousSubjects.remove(d.getName());
    }

    /**
     * 清除所有域相关信息
     */
    public static void clearDomains() {
        domains.clear();
        codeSubjects.clear();
        anonymousSubjects.clear();
    }

    /**
     * 根据域名设置当前域
     *
     * @param domainName 域名
     * @throws ServiceException 服务异常
     */
    public static void setCurrentDomain(String domainName) throws ServiceException {
        // An unknown name creates and registers a new domain through getDomain before it is
        // pushed.
        setCurrentDomain(getDomain(domainName));
    }

    /**
     * 设置当前域
     *
     * @param d 当前域
     */
    public static void setCurrentDomain(Domain d) {
        // Each push should be paired with unsetCurrentDomain; the cache is updated so
        // getCurrentDomain can skip the stack.
        ArrayListStack s = currentDomain.get();
        s.push(d);
        currentDomainObj.set(d);
    }

    /**
     * 从ThreadLocal的数据结构中获取当前安全域
     *
     * @return 域
     * @throws ServiceException 服务异常
     */
    public static Domain getCurrentDomain() throws ServiceException {
        // Cache hit returns immediately. In a child thread the cache starts empty while the stack
        // may hold the inherited domain, so that domain is then read from the stack.
        Domain domain = currentDomainObj.get();
        if (domain == null) {
            // 域栈为空时使用默认域
            ArrayListStack<Domain> s = currentDomain.get();

            if (s.empty()) {
                // Uses the installer environment's default name, not
                // DEFAULT_APPLICATION_DOMAIN_NAME. The default is only cached, not pushed, so a
                // later unsetCurrentDomain on this thread still throws.
                currentDomainObj.set(getDomain(SecurityInstaller.getEnvironment().defaultDomainName));
                return currentDomainObj.get();
            } else {
                currentDomainObj.set(s.peek());
                return currentDomainObj.get();
            }
        } else
            return domain;
    }

    /**
     * 弹出当前安全域，恢复为上一个安全域
     *
     * @throws ServiceException 域栈为空
     */
    public static void unsetCurrentDomain() throws ServiceException {
        // Example: push A, push B makes B current; one unset makes A current; a second unset
        // clears the cache, and the next getCurrentDomain falls back to the default domain.
        ArrayListStack<Domain> s = currentDomain.get();

        if (s.empty())
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._5));
        else {
            s.pop();
            if (s.empty()) currentDomainObj.set(null);
            else currentDomainObj.set(s.peek());
        }
    }

    /**
     * 清除当前域栈信息
     */
    public static void clearCurrentDomains() {
        // Clears the stack and the cache together, so no stale cached domain is left for
        // getCurrentDomain.
        ArrayListStack s = currentDomain.get();
        s.clear();
        currentDomainObj.set(null);
    }

    /**
     * 通过Jmx注册Domain信息，目前不做任何事
     *
     * @param parent Domain对应的ObjectName
     */
    public void registerMBean(ObjectName parent) {
    }

    /**
     * 通过Jmx注销Domain信息，目前不做任何事
     */
    public void unregisterMBean() {
    }

    public String getObjectName() {
        return null;
    }

    /**
     * 从当前域中获取编码主体
     *
     * @return 编码主体
     */
    public static CodeSubject getCodeSubject() {
        // A null name makes the lookup use this thread's cached current domain.
        return getCodeSubject(null);
    }

    /**
     * 从制定的域中获取编码主体
     *
     * @param name 域名
     * @return 编码主体
     */
    public static CodeSubject getCodeSubject(String name) {
        // Null and empty names are treated alike and resolved from the cached current domain only,
        // not from the stack. A child thread that has not yet called getCurrentDomain therefore
        // resolves to SYSTEM_DOMAIN_NAME.
        if (name == null || name.equals("")) {
            name = getCodeSubjectDomainName();
        }
        // A miss creates the subject and stores it, so later calls for the same name get the same
        // instance.
        CodeSubject codeS = codeSubjects.get(name);
        if (codeS == null) {
            codeS = new CodeSubject(name);
            codeSubjects.put(name, codeS);
            return codeS;
        } else {
            return codeS;
        }
    }

    /**
     * 从默认域中获取匿名主体
     *
     * @return 匿名主体
     */
    public static Subject getAnonymousSubject() {
        // A null name resolves to the default application domain, not to this thread's current
        // domain.
        return getAnonymousSubject(null);
    }

    /**
     * 从指定的域中获取匿名主体，域名为null或空时使用默认域，不存在时新建
     *
     * @param name 域名
     * @return 匿名主体
     */
    public static Subject getAnonymousSubject(String name) {
        // Unlike getCodeSubject, the fallback is the configured default domain name, whatever the
        // current domain is.
        if (name == null || name.equals("")) {
            name = DEFAULT_APPLICATION_DOMAIN_NAME;
        }
        AnonymousSubject subject = anonymousSubjects.get(name);
        if (subject == null) {
            subject = new AnonymousSubject(name);
            anonymousSubjects.put(name, subject);
            return subject;
        } else {
            return subject;
        }
    }

    /**
     * Reads only the cached current domain; SYSTEM_DOMAIN_NAME is the fallback when nothing is
     * cached.
     */
    private static String getCodeSubjectDomainName() {
        Domain domain = currentDomainObj.get();
        if (domain == null) {
            return SYSTEM_DOMAIN_NAME;
        } else {
            return domain.getName();
        }
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public char[] getKeyStorePass() {
        return keyStorePass;
    }

    public void setKeyStorePass(char[] keyStorePass) {
        this.keyStorePass = keyStorePass;
    }

    public KeyStore getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public char[] getTrustStorePass() {
        return trustStorePass;
    }

    public void setTrustStorePass(char[] trustStorePass) {
        this.trustStorePass = trustStorePass;
    }

    public String getPolicyClassName() {
        return policyClassName;
    }

    public void setPolicyClassName(String policyClassName) {
        this.policyClassName = policyClassName;
    }

    public String getUserPrincipalClassName() {
        return userPrincipalClassName;
    }

    public void setUserPrincipalClassName(String userPrincipalClassName) {
        this.userPrincipalClassName = userPrincipalClassName;
    }

    public String getRolePrincipalClassName() {
        return rolePrincipalClassName;
    }

    public void setRolePrincipalClassName(String rolePrincipalClassName) {
        this.rolePrincipalClassName = rolePrincipalClassName;
    }

    public Object getDomainMBean() {
        return securityDomainMo;
    }

    public void setDomainMBean(Object domainBean) {
        this.securityDomainMo = domainBean;
    }

    public boolean isEnableClientCertService() {
        return enableClientCertService;
    }

    public void setEnableClientCertService(boolean enableClientCertService) {
        this.enableClientCertService = enableClientCertService;
    }

    public boolean isEnableDigistService() {
        return enableDigistService;
    }

    public void setEnableDigistService(boolean enableDigistService) {
        this.enableDigistService = enableDigistService;
    }

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public char[] getKeyStoreKeyPass() {
		return keyStoreKeyPass;
	}

	public void setKeyStoreKeyPass(char[] keyStoreKeyPass) {
		this.keyStoreKeyPass = keyStoreKeyPass;
	}

	public String getTrustStorePath() {
		return trustStorePath;
	}

	public void setTrustStorePath(String trustStorePath) {
		this.trustStorePath = trustStorePath;
	}

	public String getKeyStoreAlias() {
		return keyStoreAlias;
	}

	public void setKeyStoreAlias(String keyStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Each write copies the whole HashMap under a lock, then publishes the copy through a volatile
	 * field. Readers take no lock and see either the old map or the new one, never one
	 * half-updated, while the lock stops concurrent writers from losing each other's updates.
	 */
	private static class CopyOnWriteMap<K,V> {
	    private volatile HashMap<K,V> baseMap;
	    final transient ReentrantLock lock = new ReentrantLock();

	    public CopyOnWriteMap(int initialCapacity, float loadFactor) {
	        baseMap = new HashMap<K, V>(initialCapacity, loadFactor);
	    }
	    public CopyOnWriteMap(int initialCapacity) {
	        baseMap = new HashMap<K, V>(initialCapacity);
	    }
	    public CopyOnWriteMap() {
	        baseMap = new HashMap<K, V>();
	    }

	    // Modify method
	    public V put(final K key, final V value) {
	        final ReentrantLock lock = this.lock;
	        lock.lock();
	        try {
	            // Copying costs time in proportion to the map size on every write; reads cost
	            // nothing extra.
	            HashMap<K, V> newMap = new HashMap<K, V>(baseMap);
	            V v = newMap.put(key, value);
	            // The copy is published only after it is fully built, so a reader never sees a
	            // partly written map.
	            baseMap = newMap;
	            return v;
	        } finally {
	            lock.unlock();
	        }
	    }

	    //Lookup method
	    public V get(final Object key) {
	        // Reads whichever map was last published, without taking the lock.
	        return baseMap.get(key);
	    }

	    // Modify method
	    public V remove(final Object key) {
	        final ReentrantLock lock = this.lock;
	        lock.lock();
	        try {
	            HashMap<K, V> newMap = new HashMap<K, V>(baseMap);
	            V v = newMap.remove(key);
	            baseMap = newMap;
	            return v;
	        } finally {
	            lock.unlock();
	        }
	    }

	    // Modify method
	    public void clear() {
	        final ReentrantLock lock = this.lock;
	        lock.lock();
	        try {
	            // A new empty map is swapped in instead of clearing the old one, so readers still
	            // iterating the old values are not affected.
	            baseMap = new HashMap<K, V>();
	        } finally {
	            lock.unlock();
	        }
	    }

	    //Traverse method
	    public Collection<V> values() {
	        // The view is bound to the current snapshot and does not reflect later writes.
	        return baseMap.values();
	    }
	}
}
