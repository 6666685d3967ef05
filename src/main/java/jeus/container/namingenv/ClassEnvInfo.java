/*
 * Collects, for one target class, the environment entries it declares, the members to inject, its
 * post-construct and pre-destroy methods, and a CDI-injection flag. It is filled while a class is
 * examined and read afterwards. Entries are keyed by bind name and injections by member. init lets
 * one instance be reused for a different class.
 */
package jeus.container.namingenv;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClassEnvInfo {
    protected Class targetClass;
    /**
     * Only one entry is kept per bind name; adding another with the same name replaces the earlier
     * one.
     */
    protected Map<String, EnvRef> entries = new HashMap<String, EnvRef>();
    /**
     * LinkedHashMap keeps injections in the order they were added. Re-adding a member replaces its
     * info but keeps its original position.
     */
    protected Map<Member, InjectionInfo> injections = new LinkedHashMap<Member, InjectionInfo>();
    protected Method postConstructMethod;
    protected Method preDestroyMethod;
    protected boolean needCDIInjection;               // whether the class is a CDI injection target

    ClassEnvInfo(Class targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Resets everything for a new target class except needCDIInjection, which keeps its previous
     * value.
     */
    void init(Class targetClass) {
        this.targetClass = targetClass;
        entries.clear();
        injections.clear();
        postConstructMethod = null;
        preDestroyMethod = null;
    }

    /**
     * Unlike init, this keeps the target class and both lifecycle methods.
     */
    void clear() {
        entries.clear();
        injections.clear();
    }

    Class getTargetClass() {
        return targetClass;
    }

    void addInjectionTarget(InjectionInfo injection) {
        Member member = injection.getMember();
        injections.put(member, injection);
    }

    Collection<EnvRef> entries() {            //xxx: change this method name to getEntries 
        return entries.values();
    }

    void addEntry(EnvRef entry) {
        String name = entry.getBindName();
        entries.put(name, entry);
    }

    InjectionInfo getInjectionInfo(Member member) {
        return injections.get(member);
    }

    Iterator<InjectionInfo> getInjectionInfoIterator() {
        return injections.values().iterator();
    }

    /**
     * The returned view cannot be modified but reflects later changes to the injections.
     */
    public Collection<InjectionInfo> getInjectionInfos() {
        return Collections.unmodifiableCollection(injections.values());
    }

    Method getPostConstructMethod() {
        return postConstructMethod;
    }

    void setPostConstructMethod(Method postConstructMethod) {
        this.postConstructMethod = postConstructMethod;
    }

    Method getPreDestroyMethod() {
        return preDestroyMethod;
    }

    void setPreDestroyMethod(Method preDestroyMethod) {
        this.preDestroyMethod = preDestroyMethod;
    }

    boolean isNeedCDIInjection() {
        return needCDIInjection;
    }

    void setNeedCDIInjection(boolean needCDIInjection) {
        this.needCDIInjection = needCDIInjection;
    }
}
