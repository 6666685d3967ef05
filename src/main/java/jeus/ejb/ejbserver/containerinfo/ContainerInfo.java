package jeus.ejb.ejbserver.containerinfo;

import java.io.Serializable;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ejbHelper.BeanPair;

/**
 * Serializable snapshot of one container's state and counters. Every field is set through a setter
 * and never computed here, so the values are only as current as the last caller made them.
 */
public class ContainerInfo implements Serializable {

	private static final JeusLogger logger =
		JeusLogger.getLogger("jeus.ejb");

    private String containerName;
    private int containerType; // Container Type
    private boolean running;
    private long request; // Invoke Count

    private int pooledConnect; // Number of available connections currently in the pool
    private int activeConnect; // Number of connections currently in use by an CMD Container

    private int pooledEJBBean; // Number of free instances in the pool
    private int activeEJBBean; // Number of instances in memory (bean instances associated to the EJB objects and currently in ready state)

    private int pooledThread; // Number of free threads in the pool
    private int activeThread; // Number of busy threads currently in use

    private BeanPair deployD;

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    /**
     * The type code is fixed at construction and has no setter; subclasses pass their own code to
     * this constructor.
     */
    public ContainerInfo(int containerType) {
        this.containerType = containerType;
    }

    public int getContainerType() {
        return containerType;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Named setIsRunning rather than setRunning, so bean-style tools that look for setRunning will
     * not pair it with isRunning.
     */
    public void setIsRunning(boolean running) {
    	this.running = running;
    }

    public long getRequest() {
        return request;
    }

    /**
     * The request count is a long, while the pooled and active counts are ints.
     */
    public void setRequest(long r) {
        request = r;
    }

    public int getPooledEJBBean() {
        return pooledEJBBean;
    }

    public void setPooledEJBBean(int p) {
        pooledEJBBean = p;
    }

    public int getActiveEJBBean() {
        return activeEJBBean;
    }

    public void setActiveEJBBean(int a) {
        activeEJBBean = a;
    }

    public int getPooledConnect() {
        return pooledConnect;
    }

    public void setPooledConnect(int p) {
    	pooledConnect = p;
    }

    public int getActiveConnect() {
        return activeConnect;
    }

    public void setActiveConnect(int a) {
        activeConnect = a;
    }

    public int getPooledThread() {
        return pooledThread;
    }

    public void setPooledThread(int p) {
        pooledThread = p;
    }

    public int getActiveThread() {
        return activeThread;
    }

    public void setActiveThread(int a) {
        activeThread = a;
    }

    public BeanPair getEJBDescriptor() {
        return deployD;
    }

    /**
     * Stores the given reference as is; the getter returns that same object.
     */
    public void setEJBDescriptor(BeanPair DD) {
        deployD = DD;
    }

    /**
     * Returns only the container name, so this is null until setContainerName has been called.
     */
    public String toString() {
        return containerName;
    }
}
