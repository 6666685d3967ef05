/*
 * Holds one binding's ordered interceptor list plus flags for full ordering and for excluding
 * default or class-level interceptors. addInterceptor and resetInterceptorList keep each
 * interceptor's bound count in step with list membership.
 */
package jeus.ejb.metadata;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InterceptorBindingInfo {
	// order of interceptorList element => interceptor order
	private List<InterceptorInfo> interceptorList;

	private boolean isFullOrder;
	private boolean excludeDefaultInterceptors;
	private boolean excludeClassInterceptors;

	public InterceptorBindingInfo() {
		interceptorList = new LinkedList<InterceptorInfo>();
	}

    public boolean hasInterceptors() {
		return interceptorList.size() > 0;
	}

	public boolean isFullOrder() {
		return isFullOrder;
	}

	public void setFullOrder(boolean fullOrder) {
		isFullOrder = fullOrder;
	}

	public List<InterceptorInfo> getInterceptorList() {
		// Read-only view; changes must go through addInterceptor or resetInterceptorList so bound
		// counts stay consistent.
		return Collections.unmodifiableList(interceptorList);
	}

	public void addInterceptor(InterceptorInfo interceptor) {
		interceptorList.add(interceptor);
		// Adding the same interceptor twice gives two entries and two increments.
		interceptor.setIsBound(true);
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

	public void resetInterceptorList() {
		// Decrements once per entry, matching the increments made by addInterceptor.
		for (InterceptorInfo interceptor : interceptorList) {
			interceptor.setIsBound(false);
		}

		interceptorList.clear();
	}
}
