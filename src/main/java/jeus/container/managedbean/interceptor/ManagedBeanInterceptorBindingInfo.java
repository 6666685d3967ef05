/*
 * Holds one binding level's interceptor list, plus flags for full ordering and for excluding
 * default or class interceptors, which the manager reads when it builds chains. Adding and
 * resetting keep each info's bound count in step with how many lists hold it.
 */
package jeus.container.managedbean.interceptor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ManagedBeanInterceptorBindingInfo {
    /**
     * LinkedList keeps insertion order, and the manager adds these entries to chains in that
     * order.
     */
    private List<ManagedBeanInterceptorInfo> interceptorList = new LinkedList<ManagedBeanInterceptorInfo>();

    private boolean isFullOrder;

    private boolean excludeDefaultInterceptors;

    private boolean excludeClassInterceptors;

    public boolean hasInterceptors() {
        return interceptorList.size() > 0;
    }

    public boolean isFullOrder() {
        return isFullOrder;
    }

    public void setFullOrder(boolean isFullOrder) {
        this.isFullOrder = isFullOrder;
    }

    public List<ManagedBeanInterceptorInfo> getInterceptorList() {
        return Collections.unmodifiableList(interceptorList);
    }

    public void addInterceptor(ManagedBeanInterceptorInfo info) {
        interceptorList.add(info);
        // Counts one binding per add, so an info added to several binding lists stays bound until
        // each of them is reset.
        info.setIsBound(true);
    }

    public boolean isExcludeDefaultInterceptors() {
        return excludeDefaultInterceptors;
    }

    public void setExcludeDefaultInterceptors(boolean excludeDefaultInterceptors) {
        this.excludeDefaultInterceptors = excludeDefaultInterceptors;
    }

    public boolean isExcludeClassInterceptors() {
        return excludeClassInterceptors;
    }

    public void setExcludeClassInterceptors(boolean excludeClassInterceptors) {
        this.excludeClassInterceptors = excludeClassInterceptors;
    }

    /**
     * Reset interceptor list
     */
    public void resetInterceptorList() {
        for (ManagedBeanInterceptorInfo itc : interceptorList) {
            // Unbinds each entry before clearing, so the bound counts drop by exactly what
            // addInterceptor raised them.
            itc.setIsBound(false);
        }

        interceptorList.clear();
    }
}
