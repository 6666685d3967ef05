package jeus.ejb.container;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB6;

/**
 * Keeps active resources in hashed bucket lists, guarded by a fixed set of lock objects.
 * 
 */
public class SessionManager {

	private static final JeusLogger logger =
			JeusLogger
					.getLogger("jeus.ejb.container.cache");
	
	/**
	 * Number of hash buckets; lock striping maps bucket i onto syncs[i % NUM_SYNC], so buckets 128
	 * apart share a lock.
	 */
	protected int degree;
	protected Element[] lists;
	protected Object[] syncs;
	protected AtomicInteger size = new AtomicInteger(0);
	protected int idx = 0;
	protected Element element = null;
	protected static final int NUM_SYNC = 128;
	
	public SessionManager(int degree){
		this.degree = degree;
		lists = new Element[degree];
		syncs = new Object[NUM_SYNC];
		
		for(int i = 0; i < degree; i++) {
			lists[i] = null;
		}
		
		for(int i = 0 ; i < NUM_SYNC; i++) {
			syncs[i] = new Object();
		}
	}

	/**
	 * Add the object to the session manager.
	 * 
	 * @param obj
	 *            the ActiveResourceManagable to be added
	 */
	public void addElement(ActiveResourceManagable obj) {
		// Assumes a non-negative hash code, since a negative value would make the index negative;
		// duplicates are not checked, so adding the same identity twice leaves two entries.
		int index = obj.getHashCode() % degree;
		
		synchronized (this.syncs[index % NUM_SYNC]) {
			Element e = new Element(this.lists[index], obj);
			this.lists[index] = e;
			this.size.incrementAndGet();
		}
	}

	public void removeElement(ActiveResourceManagable obj) {
		int index = obj.getHashCode() % degree;
		
		synchronized (this.syncs[index % NUM_SYNC]) {
			Element curr = this.lists[index];
			Element prev = null;
			
			while (curr != null) {
				// Entity objects are unlinked only when toBeRemove() is set; all matching entries
				// are removed, not just the first.
				if(!(curr.object instanceof EJBEntityObjectImpl) || 
						((EJBEntityObjectImpl)curr.object).toBeRemove()){
					if (obj.isSame(curr.object.getIdentity())) {
						if(prev != null)
							prev.next = curr.next;
						else
							this.lists[index] = curr.next;
						
						this.size.decrementAndGet();
					}
				}
				
				// prev advances even after an unlink, so when two adjacent entries both match, the
				// second unlink goes through the stale prev.
				prev = curr;
				curr = curr.next;
			}
	
		}
	}
	
	/**
	 * Replaces the entry with the same identity in place without changing size; otherwise it
	 * inserts at the head like addElement.
	 */
	public void updateElement(ActiveResourceManagable obj){
		int index = obj.getHashCode() % degree;
		
		synchronized (this.syncs[index % NUM_SYNC]) {
			Element curr = this.lists[index];
			
			while(curr != null) {
				if(obj.isSame(curr.object.getIdentity())) {
					curr.object = obj;
					return;
				}
				
				curr = curr.next;
			}
			
			Element e = new Element(this.lists[index], obj);
			this.lists[index] = e;
			this.size.incrementAndGet();
		}
		
	}

	/**
	 * Retrieves the first element from the session manager. This must be used
	 * in conjunction with getNext(), which retrieves the subsequent elements.
	 * 
	 * @return the first element
	 */
	public Object getFirstElement() {
		// Iteration state lives in idx and element, which are shared fields, and the walk takes no
		// locks, so only one iterator may run at a time. If degree is 0, lists[0] throws.
		this.idx = 0;
		
		while(this.lists[this.idx] == null) {
			this.idx++;
			
			if(this.idx == this.degree){
				return null;
			}
		}
		
		element = this.lists[this.idx];
		return this.lists[this.idx].object;
	}

	/**
     * Retrieves an object from its identity and hashcode.
     *
	 * @return the object
	 */
	public ActiveResourceManagable get(Object identity, int hash) {
		int index = hash % this.degree;
		
		synchronized (this.syncs[index % NUM_SYNC]) {
			Element curr = this.lists[index];
			
			while(curr != null) {
				if(curr.object.isSame(identity)) {
					return curr.object;
				}
				
				curr = curr.next;
			}
			
			return null;
		}
		
	}
	
	/**
	 * Retrieves the next element from the session manager.
	 * 
	 * @return the next element
	 */
	public Object getNext() {
		// Must follow getFirstElement or getNext returning non-null; otherwise element is null and
		// this throws.
		element = element.next;
		
		while(element == null) {
			this.idx++;
			
			if(this.idx == this.degree) {
				return null;
			}
			
			element = this.lists[this.idx];
		}
		
		return element.object;
	}
	
	/**
	 * Removes the element that was earlier retrieved from the session manager
	 * using getFirstElement or getNext.
	 */
	public void removeCurrent() {
		if(logger.isLoggable(JeusMessage_EJB6._4351_LEVEL))
			logger.logp(JeusMessage_EJB6._4351_LEVEL, 
					"SessionManager", "removeCurrent", JeusMessage_EJB6._4351, element);
		
		// Locks the current bucket and unlinks only the node that is the same instance as element;
		// element keeps its next link, so getNext can still continue from it.
		synchronized (this.syncs[this.idx % NUM_SYNC]) {
			Element curr = this.lists[this.idx];
			Element prev = null;
			
			do {
				if(element == curr) {
					if(prev != null) {
						prev.next = curr.next;
					} else {
						this.lists[this.idx] = curr.next;
					}
					
					this.size.decrementAndGet();
				}
				
				prev = curr;
				curr = curr.next;
			} while(curr != null);
		}
	}
	
	/**
	 * Removes all elements in the session manager.
	 * @return the removed objects
	 */
	public ArrayList removeAll() {
		// Runs without the stripe locks and nulls every lock object, so any later add, get or
		// remove on this instance fails.
		ArrayList list = new ArrayList();
		Element elem;
		
		for(int i = 0; i < this.degree; i++) {
			elem = this.lists[i];
			
			while(elem != null) {
				list.add(elem.object);
				elem = elem.next;
			}
			
			lists[i] = null;
		}
		
		for(int i = 0; i < NUM_SYNC; i++) {
			this.syncs[i] = null;
		}
		
		return list;
	}

	/**
	 * Get an element size.
	 * 
	 * @return # elements
	 */
	public synchronized int size() {
		return this.size.get();
	}

	protected static class Element {
		public Element next;
		public ActiveResourceManagable object;

		public Element(Element next, ActiveResourceManagable object) {
			this.next = next;
			this.object = object;
		}
	}
}
