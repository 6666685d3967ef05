package jeus.container.managedbean.interceptor;

/**
 * This enum is for representing three types of 'callback event' types of
 * managed bean interceptor :<br>
 * <ul>
 *  <li> 1. POST_CONSTRUCT<br>
 *  <li> 2. PRE_DESTROY<br>
 *  <li> 3. AROUND_CONSTRUCT
 * </ul>
 */
public enum ManagedBeanCallbackType {
/**
 * For 'POST_CONSTRUCT' event type.
 */
  POST_CONSTRUCT,
/**
 * For 'PRE_DESTROY' event type.
 */
  PRE_DESTROY,
/**
 * For 'AROUND_CONSTRUCT' event type.
 */
  AROUND_CONSTRUCT
}
