/*
 * Contract for components supplying named default objects keyed by name.
 */
package jeus.jndi.service;

import java.util.Map;

public interface DefaultObjectProvider {
    public Map<String,Object> getDefaultObjects();
}
