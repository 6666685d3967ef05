package jeus.ejb.container;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;

/**
 * EntityLocalizedObject를 관리하기 위한 Manager class이다.
 * <p/>
 * <p/> 내부에 EntitySessionElement들을 담기 위한 entry들의 배열을 가진다.
 * <p/>
 * entry들은 hash table과 같은 구조로 Element를 담으며 entry별로 동기화를 오기 위해
 * synchronization lock을 가진다.
 *
 */
public class EntitySessionManager extends SessionManager {
    public EntitySessionManager(int degree) {
        super(degree);
    }

    /**
     * 같은 identity를 가진 object가 이미 있으면 그것을 돌려주고, 없으면 obj를 추가하고 돌려준다.
     */
    public EJBEntityObjectImpl checkedAddElement(EJBEntityObjectImpl obj) {
        int hash = obj.getHashCode();
        // A negative hash code gives a negative idx here, so getHashCode must not return negative
        // values.
        int idx = hash % degree;
        // Up to 128 lock objects are shared across buckets, so buckets whose indexes are 128 apart
        // use the same lock.
        synchronized (syncs[idx % NUM_SYNC]) {
            /**
             * check if it has an entry and then try to get it.
             */
            for (Element curr = lists[idx]; curr != null; curr = curr.next) {
                if (obj.isSame(curr.object.getIdentity())) {
                    return (EJBEntityObjectImpl) curr.object;
                }
            }

            /**
             * In case of first access or non-clustered access.
             */
            Element e = new Element(lists[idx], obj);
            lists[idx] = e;
            size.incrementAndGet();
            return obj;
        }
    }

}
