/*
 * Declares the callbacks a clustering participant supplies: filtering and sending string messages,
 * processing an Action with its bindings, and holding its JNDI client, server name and cluster id.
 */
package jeus.jndi;

import java.io.IOException;
import java.util.List;

import javax.naming.Binding;

import jeus.jndi.jns.local.JNDIClient;

public interface ClusteringMessageListener {
    boolean filterMessage(String str);

    void sendMessage(String str) throws IOException;

    void processMessage(Action action, String str, List<Binding> list) throws IOException;

    void setServer(JNDIClient jndiClient);

    void setServerName(String str);

    String getServerName();

    String getClusterId();
}
