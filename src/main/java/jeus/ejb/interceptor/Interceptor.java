package jeus.ejb.interceptor;

/**
 * An Interceptor represents a single aspect in the Invocation pipeline.
 * Each time a call is made to interface (such as SessionBean), the call
 * is wrapped in an Invocation object and passed to the first Interceptor.
 * The Interceptor makes changes to the Invocation and/or the bean as
 * necessary and then calls invocation.invokeNext() to pass control to
 * the next interceptor.  
 *
 */

public abstract class Interceptor implements Comparable<Interceptor> {
    /**
     * Priorities are spaced by 100, leaving room for values in between, e.g. 150 sorts between
     * INTERCEPTOR_1 and INTERCEPTOR_2.
     */
    public static final int step 	       	= 100;
    
	public static final int INTERCEPTOR_0 	= 0*step;
	public static final int INTERCEPTOR_1  = 1*step;
	public static final int INTERCEPTOR_2 	= 2*step;
	public static final int INTERCEPTOR_3 	= 3*step;
	public static final int INTERCEPTOR_4 	= 4*step;

	public abstract String getName();

	public abstract Object invoke(Invocation inv) throws Exception;

	public abstract int getPriority();
	
	/**
	 * Orders by ascending priority, so a lower value runs earlier in the pipeline; equal
	 * priorities compare as 0.
	 */
	public int compareTo(Interceptor i) {
		if(this.getPriority() < i.getPriority()) {
			return -1;
		} else if(this.getPriority() > i.getPriority()) {
			return 1;
		} else {
			return 0;
		}
	}
}
