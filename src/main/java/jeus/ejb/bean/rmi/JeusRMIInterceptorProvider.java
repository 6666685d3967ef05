package jeus.ejb.bean.rmi;

/**
 * FIXME why this class? 여기서 저장할 경우 모듈마다 구분할 개념이 없다.
 *
 */
public class JeusRMIInterceptorProvider {

    /**
     * A single shared instance that every stub using this provider will use.
     */
    public static final EJBClientInterceptor EJB_CLIENT_INTERCEPTOR = new EJBClientInterceptor();
}
