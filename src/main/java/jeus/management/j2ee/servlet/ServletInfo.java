/*
 * Serializable snapshot of one servlet for management views. It holds the servlet's identity
 * (name, class, optional JSP file), its load status, request counters, web-service and async
 * flags, its registration source and its URL patterns. Every field is set and read on its own
 * through accessors, and no value is computed from another. getUrlPatterns substitutes an empty
 * list for an unset collection, and toString shows only the servlet name.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class ServletInfo implements Serializable {
	private static final long serialVersionUID = 3131017953606603617L;

	/** Servlet name **/
	private String servletName;

    /** Servlet class **/
    private String servletClass;

    /** JSP file name for JSP servlet **/
    private String jspFile;

    /** Servlet load status **/
    private ServletStatus status;

    /** Total request count **/
    private long totalRequestCount;

	/** Successful request count **/
	private int successfulRequestCount;

	/** Boolean value indicating this is a web service servlet or not **/
	private boolean isWebserviceServlet;
	
	private RegistrationType registrationType;

    /**
     * May stay null; reading it through getUrlPatterns means callers always receive a collection.
     */
    private Collection<String> urlPatterns; 

    private boolean asyncSupported;
    
	private long totalSuccessfulProcessingTime;

	public void setServletName(String name) {
		this.servletName = name;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletClass(String className) {
		this.servletClass = className;
	}

	public String getServletClass() {
		return servletClass;
	}

	public void setJspFile(String jsp) {
		this.jspFile = jsp;
	}

	public String getJspFile() {
		return jspFile;
	}

	public void setStatus(ServletStatus stat) {
		status = stat;
	}

	public ServletStatus getStatus() {
		return status;
	}

	public void setTotalRequestCount(long reqs) {
		totalRequestCount = reqs;
	}

	public long getTotalRequestCount() {
		return totalRequestCount;
	}

	public void setSuccessfulRequestCount(int successfulRequestCount) {
		this.successfulRequestCount = successfulRequestCount;
	}

	public int getSuccessfulRequestCount() {
		return successfulRequestCount;
	}

	public void setTotalSuccessfulProcessingTime(long totalSuccessfulProcessingTime) {
		this.totalSuccessfulProcessingTime = totalSuccessfulProcessingTime;
	}

	public long getTotalSuccessfulProcessingTime() 
	{
		return totalSuccessfulProcessingTime;
	}

	@Override
	public String toString() {
		// Only the name is returned, so a list of ServletInfo renders as servlet names; the result
		// is null when no name was set.
		return servletName;
	}
	
	public boolean isWebserviceServlet() {
		return isWebserviceServlet;
	}

	public void setIsWebserviceServlet(boolean b) {
		this.isWebserviceServlet = b;
	}

	public RegistrationType getRegistrationType()
	{
		return registrationType;
	}

	public void setRegistrationType(RegistrationType registrationType)
	{
		this.registrationType = registrationType;
	}

	public Collection<String> getUrlPatterns()
	{
	    // An unset collection becomes the immutable empty list from Collections, so callers can
	    // iterate without a null check but cannot add to that result.
	    if (urlPatterns == null) 
	    {
	        return Collections.emptyList();
	    }
        return urlPatterns;
	}

	/**
	 * Stores the caller's collection reference as given, so passing null brings back the
	 * empty-list result in getUrlPatterns.
	 */
	public void setUrlPatterns(Collection<String> urlPatterns)
	{
		this.urlPatterns = urlPatterns;
	}

	public boolean isAsyncSupported()
	{
		return asyncSupported;
	}

	public void setAsyncSupported(boolean asyncSupported)
	{
		this.asyncSupported = asyncSupported;
	}

	/**
	 * A servlet can have the following status:
	 * NOT_LOADED, READY, SUSPENDED, DESTROYED, DISABLED
	 */
	public enum ServletStatus {
		NOT_LOADED, READY, SUSPENDED, DESTROYED, DISABLED
	}
}
