package jeus.management.j2ee.servlet;

import java.io.Serializable;

/**
 * Serializable snapshot of one filter of a web module, keyed by its name in
 * WebModuleMBean.getFilters.
 */
public class FilterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String filterName;
	private final String filterClass;

	public FilterInfo(String filterName, String filterClass) {
		this.filterName = filterName;
		this.filterClass = filterClass;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getFilterClass() {
		return filterClass;
	}

	@Override
	public String toString() {
		return filterName;
	}
}
