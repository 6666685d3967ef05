/*
 * A named handler that takes a managed bean invocation and returns its result.
 */
package jeus.container.managedbean.interceptor;

public interface ManagedBeanInterceptor {
  public String getName();

  public Object invoke(ManagedBeanInvocation invocation)
      throws Exception;
}
