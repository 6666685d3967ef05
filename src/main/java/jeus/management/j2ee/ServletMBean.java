package jeus.management.j2ee;

import jeus.management.j2ee.servlet.ServletInfo;

/**
 * Management view of one servlet. It gives the servlet's info, timing averages, a suspend and
 * resume switch, and a statistics reset.
 */
public interface ServletMBean
	extends J2EEManagedObjectMBean, StatisticsProvider
{   
	// Attributes	
    public static final String J2EE_TYPE = "Servlet";  
    /**
     * Parent keys for a servlet ObjectName, running from server to the web module and "pkgtime".
     */
    public static final String[] parentKeyMap = {"J2EEServer", "WebEngine", "J2EEApplication", "WebModule", "pkgtime"};

    //===================================================================
	// Operations
	//===================================================================	
	
    /** 
	 * Servlet에 대한 정보
	 * @return ServletInfo
	 */
	ServletInfo getServletInfo();
	
    /** 
	 * Servlet의 요청 처리 시간 평균을 리턴한다.
	 * @return long 평균 시간
	 */
	long getAverageExecutionTime();

	/** Servlet을 Resume 시킨다. <p>
     *  
     * @return boolean 수행 결과
     */
    boolean resumeServlet();
	
	/** Servlet을 Suspend 시킨다. <p>
	 * @return boolean 수행 결과
     */
	boolean suspendServlet();	
	
	/**
	 * Resets this servlet's collected statistics.
	 */
	void clearStatServlet();
}
