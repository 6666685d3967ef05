package jeus.management.j2ee.servlet;

import java.io.Serializable;

/**
 * Serializable snapshot of one filter of a web module, keyed by its name in
 * WebModuleMBean.getFilters.
 */
public class FilterInfo implements Serializable {
	/**
	 * Fixed so serialized snapshots stay readable across recompiled builds.
	 */
	private static final long serialVersionUID = 1L;
}
