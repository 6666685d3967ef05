/*
 * Holds one bean's side of a container-managed relationship as a set of local bean references,
 * tied to one transaction. Public Set operations first verify that the caller runs in that
 * transaction and reject elements that are not live local objects of the paired interface. For
 * every element actually added or removed, they tell the relation manager the owning bean and
 * field index, and flag the set as modified. The inner methods and set(Collection) change contents
 * without notifying the relation manager. getModification reports what changed since the last
 * snapshot as removed and added arrays, and setTransaction rebinds the set and takes a fresh
 * snapshot.
 */
package jeus.ejb.schema.cmp20;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.RelationManager;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB11;

public class RelationSet implements Set {
  /**
   * Receives an addRelation or removeRelation call for each change made through the public
   * operations; taken from the container in the constructor.
   */
  private RelationManager rMan;

  /**
   * Current members; a HashSet, so duplicates collapse and iteration order is unspecified.
   */
  private HashSet set = new HashSet();

  private TransactionManager txManager = TxHelper.getTransactionManager();
  // transaction this set is bound to; checked in checkRunningInSameTx.
  private TransactionImpl tx = null;

  // contains list of beans starting tx session.
  private EJBLocalObjectImpl[] listAtTxStart;

  // these values are used in relationManager to find relation informations.
  private int fieldIdx;
  private EJBLocalObjectImpl ejbBean;

  /**
   * Set by content changes and by setModified; cleared only by getModification, which returns null
   * while it is false.
   */
  private boolean modifiedInTx;
  /**
   * Interface hash that every element passed to add, remove, contains, addAll, removeAll or
   * containsAll must carry.
   */
  private int pairInterfaceHash;

  public RelationSet(EJBLocalObjectImpl[] refs, CMEntityContainer container, int fieldIdx, EJBLocalObjectImpl ejbBean,
          int pairInterfaceHash) {
    try {
      this.rMan = container.rMan;
      // The set binds to whatever transaction is active at construction; later public calls must
      // run in a transaction equal to it.
      tx = (TransactionImpl) txManager.getTransaction();
      this.fieldIdx = fieldIdx;
      this.ejbBean = ejbBean;
      this.pairInterfaceHash = pairInterfaceHash;

      // A null refs array starts the set empty with an empty snapshot.
      if (refs == null) {
        listAtTxStart = EJBLocalObjectImpl.dummyArray;
      }
      else {
        // Even if the refs includes same instances, it does not affect
        // the correctness because it does not have any side effects.
        for (int i = 0; i < refs.length; i++) {
          set.add(refs[i]);
        }
        // The snapshot keeps the array as given, duplicates included, while the set holds each
        // reference once.
        listAtTxStart = refs;
      }

    }
    catch (Throwable t) {
      // Any failure here, including a failing getTransaction or a failing cast, is wrapped in a
      // runtime exception.
      throw new JeusRuntimeException(JeusMessage_EJB11._7163, t);
    }
  }

  /**
   * Only a change of transaction takes a new snapshot: the current contents become the baseline,
   * so changes made before rebinding drop out of the next getModification diff.
   */
  public void setTransaction(Transaction tx) {
    if (this.tx != tx) {
      listAtTxStart = (EJBLocalObjectImpl[]) set.toArray(EJBLocalObjectImpl.dummyArray);
      this.tx = (TransactionImpl) tx;
    }
  }

  /**
   * Checks that this method is called in same tx of tx.
   */
  private void checkRunningInSameTx() {
    Transaction currTx = null;
    try {
      currTx = txManager.getTransaction();
    }
    catch (Throwable t) {
      throw new JeusRuntimeException(JeusMessage_EJB11._7164, t);
    }

    // Compared with equals, so an equal transaction object, not only the same instance, passes.
    if (!tx.equals(currTx)) {
      throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7165));
    }
  }

  // methods in java.util.Collection.

  public int size() {
    checkRunningInSameTx();
    return set.size();
  }

  public boolean isEmpty() {
    checkRunningInSameTx();
    return set.isEmpty();
  }

  public boolean contains(Object o) {
    checkRunningInSameTx();
    // A reference of the wrong kind, of another interface, or unexported raises
    // IllegalArgumentException instead of returning false.
    if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() != pairInterfaceHash ||
            ((EJBLocalObjectImpl) o).isUnexported()) {
      throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
    }

    return set.contains(o);
  }

  // iterator
  public Iterator iterator() {
    checkRunningInSameTx();
    return new RelationIterator();
  }

  /**
   * Raw iterator over the backing set with no transaction check; removing through it skips the
   * relation manager and the modified flag. addAll and removeAll use it when their argument is
   * another RelationSet.
   */
  public Iterator getInnerIterator() {

    return set.iterator();
  }

  public Object[] toArray() {
    checkRunningInSameTx();
    return set.toArray();
  }

  public Object[] toArray(Object a[]) {
    checkRunningInSameTx();
    return set.toArray(a);
  }

  public boolean add(Object o) {
    checkRunningInSameTx();

    if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() != pairInterfaceHash ||
            ((EJBLocalObjectImpl) o).isUnexported()) {
      throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
    }

    // The relation is recorded only when the reference was not already present, so adding a
    // duplicate returns false with no side effect.
    if (set.add(o)) {
      rMan.addRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) o);
      modifiedInTx = true;
      return true;
    }

    return false;
  }

  public boolean remove(Object o) {
    checkRunningInSameTx();

    if (!(o instanceof EJBLocalObjectImpl) ||
            ((EJBLocalObjectImpl) o).getInterfaceHash() != pairInterfaceHash ||
            ((EJBLocalObjectImpl) o).isUnexported()) {
      throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
    }

    if (set.remove(o)) {
      rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) o);
      modifiedInTx = true;
      return true;
    }

    return false;
  }

  public boolean containsAll(Collection c) {
    checkRunningInSameTx();

    // Elements of another RelationSet are not rechecked; for any other collection each element is
    // cast to a local bean reference before its interface hash is compared.
    if (!(c instanceof RelationSet)) {
      for (Iterator iter = c.iterator(); iter.hasNext(); ) {
        if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() != pairInterfaceHash) {
          throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
        }
      }
    }

    return set.containsAll(c);
  }

  /**
   * Another RelationSet's elements are added directly; any other collection is validated in full
   * first, so an invalid element throws before anything is added or related. The modified flag is
   * set only if at least one element was new.
   */
  public boolean addAll(Collection c) {
    checkRunningInSameTx();
    boolean modified = false;

    // rset.isEmpty runs the other set's transaction check, so the argument must also be bound to
    // the current transaction.
    if (c instanceof RelationSet) {
      RelationSet rset = (RelationSet) c;
      if (!rset.isEmpty()) {
        for (Iterator iter = rset.getInnerIterator(); iter.hasNext(); ) {
          EJBLocalObjectImpl targetObject = (EJBLocalObjectImpl) iter.next();
          if (set.add(targetObject)) {
            rMan.addRelation(ejbBean, fieldIdx, targetObject);
            modified = true;
          }
        }
      }
    }
    else if (!c.isEmpty()) {
      // first, check all objects added are valid
      for (Iterator iter = c.iterator(); iter.hasNext(); ) {
        if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() != pairInterfaceHash) {
          throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
        }
      }

      // then, add all
      for (Iterator iter = c.iterator(); iter.hasNext(); ) {
        EJBLocalObjectImpl targetObject = (EJBLocalObjectImpl) iter.next();
        if (set.add(targetObject)) {
          rMan.addRelation(ejbBean, fieldIdx, targetObject);
          modified = true;
        }
      }
    }

    if (modified) {
      modifiedInTx = true;
    }

    return modified;
  }

  /**
   * Mirrors addAll: another RelationSet is applied directly, any other collection is validated in
   * full before anything is removed, and the flag is set only if some element was present.
   */
  public boolean removeAll(Collection c) {
    checkRunningInSameTx();
    boolean modified = false;

    if (c instanceof RelationSet) {
      RelationSet rset = (RelationSet) c;
      if (!rset.isEmpty()) {
        for (Iterator iter = rset.getInnerIterator(); iter.hasNext(); ) {
          EJBLocalObjectImpl targetObject = (EJBLocalObjectImpl) iter.next();
          if (set.remove(targetObject)) {
            rMan.removeRelation(ejbBean, fieldIdx, targetObject);
            modified = true;
          }
        }
      }
    }
    else if (!c.isEmpty()) {
      // first, check all objects removed are valid
      for (Iterator iter = c.iterator(); iter.hasNext(); ) {
        if (((EJBLocalObjectImpl) iter.next()).getInterfaceHash() != pairInterfaceHash) {
          throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7166));
        }
      }

      // then, remove all
      for (Iterator iter = c.iterator(); iter.hasNext(); ) {
        EJBLocalObjectImpl targetObject = (EJBLocalObjectImpl) iter.next();
        if (set.remove(targetObject)) {
          rMan.removeRelation(ejbBean, fieldIdx, targetObject);
          modified = true;
        }
      }
    }

    if (modified) {
      modifiedInTx = true;
    }

    return modified;
  }

  /**
   * Walks this set rather than c and removes through the HashSet iterator, which permits removal
   * during iteration; elements of c are not validated. Example: set {A,B,C} with c {B} drops A and
   * C and their relations, returning true.
   */
  public boolean retainAll(Collection c) {
    checkRunningInSameTx();

    c.isEmpty();

    boolean modified = false;
    for (Iterator iter = set.iterator(); iter.hasNext(); ) {
      EJBLocalObjectImpl targetObject = (EJBLocalObjectImpl) iter.next();
      if (!c.contains(targetObject)) {
        iter.remove();
        rMan.removeRelation(ejbBean, fieldIdx, targetObject);
        modified = true;
      }
    }

    if (modified) {
      modifiedInTx = true;
    }

    return modified;
  }

  public void clear() {
    checkRunningInSameTx();
    // Each element's relation is dropped before the local set is emptied. Clearing a non-empty
    // set marks it as modified in this transaction.
    for (Iterator iter = set.iterator(); iter.hasNext(); ) {
      rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) iter.next());
    }
    if (!set.isEmpty()) {
      modifiedInTx = true;
    }
    set.clear();
  }

  // java.lang.Object methods
  public boolean equals(Object o) {
    // Delegates to the HashSet, so equality is by members against any Set.
    checkRunningInSameTx();
    return set.equals(o);
  }

  public int hashCode() {
    checkRunningInSameTx();
    return set.hashCode();
  }

  // some handy methods

  // it does not occur reflective add
  public void innerAdd(Object o) {
    // No transaction check, validation or relation manager call; only the modified flag follows
    // the change.
    if (set.add(o)) {
      modifiedInTx = true;
    }
  }

  /**
   * Leaves the modified flag untouched, so getModification reports this clearing only if something
   * else set the flag.
   */
  public void innerClear() {
    set.clear();
  }

  public void innerRemove(Object o) {
    if (set.remove(o)) {
      modifiedInTx = true;
    }
  }

  public void setModified() {
    modifiedInTx = true;
  }

  /**
   * Replaces contents with rSet's without relation manager calls and returns {removed, added}
   * relative to the old contents. Example: set {A,B} with rSet [B,C] returns [[A],[C]] and leaves
   * {B,C}; an rSet with the same members changes neither the set nor the flag.
   */
  public EJBLocalObjectImpl[][] set(Collection rSet) {
    EJBLocalObjectImpl[] newlist = (EJBLocalObjectImpl[]) rSet.toArray(EJBLocalObjectImpl.dummyArray);
    // makeDiff nulls matched entries in its second argument, so it gets a copy and newlist stays
    // whole for refilling the set.
    EJBLocalObjectImpl[] newlistCopy = new EJBLocalObjectImpl[newlist.length];
    System.arraycopy(newlist, 0, newlistCopy, 0, newlist.length);
    EJBLocalObjectImpl[][] lists =
            makeDiff((EJBLocalObjectImpl[]) set.toArray(EJBLocalObjectImpl.dummyArray), newlistCopy);
    if (!((lists[0].length == 0) && (lists[1].length == 0))) {
      set.clear();
      for (int i = 0; i < newlist.length; i++) {
        set.add(newlist[i]);
      }
      modifiedInTx = true;
    }
    return lists;
  }

  /**
   * Pairs each previous entry with the first equal, still unmatched current entry, nulling both in
   * place; leftovers form lists[0] (gone) and lists[1] (new). Example: prev [A,B,C], curr [B,D]
   * has one match, giving [[A,C],[D]]; prev [A,A], curr [A] gives [[A],[]].
   */
  private EJBLocalObjectImpl[][] makeDiff(EJBLocalObjectImpl[] prevList, EJBLocalObjectImpl[] currList) {
    EJBLocalObjectImpl[][] lists = new EJBLocalObjectImpl[2][];
    int numUnchangedRef = 0;
    for (int i = 0; i < prevList.length; i++) {
      for (int j = 0; j < currList.length; j++) {
        if ((currList[j] != null) && prevList[i].equals(currList[j])) {
          prevList[i] = null;
          currList[j] = null;
          numUnchangedRef++;
          break;
        }
      }
    }
    lists[0] = new EJBLocalObjectImpl[prevList.length - numUnchangedRef];
    int idx = 0;
    for (int i = 0; i < prevList.length; i++) {
      if (prevList[i] == null) {
        continue;
      }
      lists[0][idx] = prevList[i];
      idx++;
    }
    lists[1] = new EJBLocalObjectImpl[currList.length - numUnchangedRef];
    idx = 0;
    for (int i = 0; i < currList.length; i++) {
      if (currList[i] == null) {
        continue;
      }
      lists[1][idx] = currList[i];
      idx++;
    }
    return lists;
  }

  public EJBLocalObjectImpl[][] getModification() {
    if (!modifiedInTx) {
      return (EJBLocalObjectImpl[][]) null;
    }
    // Diffs against listAtTxStart, which makeDiff nulls in place. The caller stores each change
    // it is given, so the current contents become the snapshot that the next call diffs against.
    EJBLocalObjectImpl[] current = (EJBLocalObjectImpl[]) set.toArray(EJBLocalObjectImpl.dummyArray);
    // current is cloned because makeDiff nulls matched entries, and current must stay whole to
    // serve as the next snapshot.
    EJBLocalObjectImpl[][] lists = makeDiff(listAtTxStart, current.clone());
    listAtTxStart = current;
    modifiedInTx = false;
    return lists;
  }

  /**
   * Iterator returned by iterator(); each call checks the transaction, and remove also drops the
   * relation.
   */
  private class RelationIterator implements Iterator {
    private Iterator iter;
    private Object lastAccessedObject;

    public RelationIterator() {
      iter = set.iterator();
    }

    public boolean hasNext() {
      checkRunningInSameTx();

      return iter.hasNext();
    }

    public Object next() {
      checkRunningInSameTx();

      lastAccessedObject = iter.next();
      return lastAccessedObject;
    }

    public void remove() {
      checkRunningInSameTx();
      RelationSet.this.setModified();

      iter.remove();
      // The relation dropped is the one for the element most recently returned by next.
      rMan.removeRelation(ejbBean, fieldIdx, (EJBLocalObjectImpl) lastAccessedObject);
    }
  }

  /**
   * No transaction check, so it can be called outside the bound transaction.
   */
  public String toString() {
    return super.toString() + ", set : " + set.toString();
  }
}
