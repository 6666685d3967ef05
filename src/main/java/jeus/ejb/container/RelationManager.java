package jeus.ejb.container;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBLocalObject;
import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.persistence.database.PLException;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.cmp20.RelationSet;
import jeus.transaction.TransactionImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB6;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 * Keeps both ends of CMR relationships consistent. Arrays are indexed by absolute CMR field index;
 * slots below cmrFieldIdxBase are never filled.
 */
public class RelationManager {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.schema.relation");

    private int engineType;
    private RelationshipRolePair[] rdescs;
    private int cmrFieldIdxBase;

    public CMRFieldRW[] cmrFieldRWs; // index : cmrFieldIdx
    public int[] pairFieldIdx;
    private boolean[] needToReload; // for flush

    public RelationManager(RelationshipRolePair[] rdescs, int cmrFieldIdxBase) throws Exception {
        try {
            this.rdescs = rdescs;
            this.cmrFieldIdxBase = cmrFieldIdxBase;
            // Example: a base of 4 with 3 descriptors gives arrays of length 7, and only indices 4
            // to 6 are used.
            cmrFieldRWs = new CMRFieldRW[cmrFieldIdxBase + rdescs.length];
            pairFieldIdx = new int[cmrFieldIdxBase + rdescs.length];
            needToReload = new boolean[cmrFieldIdxBase + rdescs.length];

            for (int i = 0; i < rdescs.length; i++) {
                RelationshipRolePair rDesc = rdescs[i];
                int fieldIndex = cmrFieldIdxBase + i;
                // for add relation
                cmrFieldRWs[fieldIndex] = rDesc.getFieldRW();

                // get cmp field this cmr field pair (don't care Association/Dependant)
                RelationshipRolePair pairDesc = rDesc.getPair();
                pairFieldIdx[fieldIndex] = pairDesc.getFieldRW().fieldIdx;


                //  for removeRelation
                needToReload[fieldIndex] = !rDesc.isNeedUpdate();
            }

        } catch (Throwable e) {
            throw new ContainerException(JeusMessage_EJB6._4152, e);
        }

        if (logger.isLoggable(JeusMessage_EJB6._4153_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4153_LEVEL, "RelationManager", "<init>", JeusMessage_EJB6._4153);
        }
    }

    public void setContainer(CMEntityContainer con) {
        engineType = con.getEngineType();

        // The loop starts at cmrFieldIdxBase because lower slots are null and would throw
        // NullPointerException.
        for (int i = cmrFieldIdxBase; i < cmrFieldRWs.length; i++) {
            cmrFieldRWs[i].myContainer = con;
        }
    }

    public int getEngineType() {
        return engineType;
    }

    public RelationshipRolePair[] getEJBRDescs() {
        return rdescs;
    }

    // add relation when create
    public void createRelationFromPair(FieldAccessor bean, int fieldIdx, EJBLocalObject targetObject) {
        CMRFieldRW fieldRW = cmrFieldRWs[fieldIdx];
        if (fieldRW.isCollection) {
            RelationSet set = (RelationSet) bean._get(fieldIdx, false);
            set.innerAdd(targetObject);
        } else {
            bean._set(fieldIdx, targetObject, false);
        }
    }

    public void removeRelationFromPair(FieldAccessor bean, int fieldIdx, EJBLocalObject targetObject) {
        CMRFieldRW fieldRW = cmrFieldRWs[fieldIdx];
        if (fieldRW.isCollection) {
            RelationSet set = (RelationSet) bean._get(fieldIdx, false);
            set.innerRemove(targetObject);
        } else {
            bean._set(fieldIdx, null, false);
        }
    }

    // 이 메쏘드는 무결성을 보장한다고 가정하자. (naive..)
    // 이 메쏘드는 실제 a 필드를 접근하지 않는다.
    public void addRelation(EJBLocalObject bean, int cmrFieldIdx, EJBLocalObject targetObject) {
        // For type 3 (many-to-one), the target can belong to only one bean, so its current owner's
        // link is dropped before the new one is created.
        if (cmrFieldRWs[cmrFieldIdx].type == 3) {
            EJBLocalObjectImpl pairOfTargetObject = (EJBLocalObjectImpl) (((EJBLocalObjectImpl) targetObject)._getRelation(pairFieldIdx[cmrFieldIdx]));
            if (pairOfTargetObject != null) { // 실제론 무결성이 지켜진다고 가정하고 이 if문은 없어도 됨 (역참조 removeRelation)
                pairOfTargetObject._removeRelation(cmrFieldIdx, (EJBLocalObjectImpl) targetObject);
            }
        }
        ((EJBLocalObjectImpl) targetObject)._createRelation(pairFieldIdx[cmrFieldIdx], bean); // 양방향 createRelation
    }

    // 이 메쏘드는 무결성을 보장한다고 가정하자. (naive..)
    // 이 메쏘드는 실제 a 필드를 접근하지 않는다.
    public void removeRelation(EJBLocalObject bean, int cmrFieldIdx, EJBLocalObject targetObject) {
        ((EJBLocalObjectImpl) targetObject)._removeRelation(pairFieldIdx[cmrFieldIdx], bean); // 양방향에서 removeRelation
    }


    /*
     * update relation. set beanA's field cmrFieldIdx to bean B and set beanB's pair field to bean A.
     *
     * return value is type by type.
     *   single-valued types (0, 1, 2) : the target object.
     *   collection types (3, 4, 5) : the relation set of A. For type 3, if targetObjects is a relation set,
     *                    it is cleared after adding. This clear action notifies this new-set is invalid.
     */
    public Object manageRelation(FieldAccessor beanA, int cmrFieldIdx, Object targetObjectB) {
        CMRFieldRW fieldRW = cmrFieldRWs[cmrFieldIdx];
        int pairInterfaceHash = fieldRW.pairInterfaceHash;

        boolean isRelationSet = true;

        RelationSet setA;

        // Each single-valued type (0, 1, 2) checks that a non-null target is still exported and
        // has the pair interface hash before any existing link is changed.
        switch (cmrFieldRWs[cmrFieldIdx].type) {
            case 0:
            case 1: {
                // check targetobject
                if (targetObjectB != null) {
                    if (((EJBLocalObjectImpl) targetObjectB).isUnexported() ||
                            ((EJBLocalObjectImpl) targetObjectB).getInterfaceHash() != pairInterfaceHash) {
                        throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4180));
                    }
                }


                EJBLocalObjectImpl pairB = (EJBLocalObjectImpl) beanA._get(cmrFieldIdx, false);
                if (pairB != null) {
                    // One-to-one: both old partners are unlinked first, so neither bean stays
                    // pointing at the other after reassignment.
                    pairB._removeRelation(pairFieldIdx[cmrFieldIdx], null);
                }

                if (targetObjectB != null) {
                    EJBLocalObjectImpl pairA = (EJBLocalObjectImpl) ((EJBLocalObjectImpl) targetObjectB)._getRelation(pairFieldIdx[cmrFieldIdx]);
                    if (pairA != null) {
                        pairA._removeRelation(cmrFieldIdx, null);
                    }

                    ((EJBLocalObjectImpl) targetObjectB)._createRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                // need to update table if needed
                fieldRW.updateSharedCMPField(beanA, targetObjectB);
                return targetObjectB;
            }
            case 2: // 1 . M
                // check targetobject
                if (targetObjectB != null) {
                    if (((EJBLocalObjectImpl) targetObjectB).isUnexported() ||
                            ((EJBLocalObjectImpl) targetObjectB).getInterfaceHash() != pairInterfaceHash) {
                        throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4180));
                    }
                }


                EJBLocalObjectImpl pairB = (EJBLocalObjectImpl) beanA._get(cmrFieldIdx, false);
                if (pairB != null) {
                    pairB._removeRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                if (targetObjectB != null) {
                    ((EJBLocalObjectImpl) targetObjectB)._createRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                // need to update table if needed
                fieldRW.updateSharedCMPField(beanA, targetObjectB);
                return targetObjectB;

            case 3: // M . 1
                isRelationSet = (targetObjectB instanceof RelationSet);
                EJBLocalObjectImpl[] objectImpls;
                try {
                    // checkIllegalArgument rejects a null collection and foreign element types
                    // before setA is touched, so a bad argument leaves the relation unchanged.
                    objectImpls = checkIllegalArgument(targetObjectB, fieldRW, isRelationSet);
                } catch (PLException e) {
                    throw new JeusRuntimeException(JeusMessage_EJB6._4173, e);
                }

                setA = (RelationSet) beanA._get(cmrFieldIdx, false);
                // remove relation
                Iterator iter = setA.getInnerIterator();
                while (iter.hasNext()) {
                    ((EJBLocalObjectImpl) iter.next())._removeRelation(pairFieldIdx[cmrFieldIdx], null);
                }
                // All old members are unlinked and the set is cleared before the new members are
                // linked; this order stops a member present in both from ending up removed.
                setA.innerClear();

                // create relation
                for (int i = 0; i < objectImpls.length; i++) {
                    objectImpls[i]._createRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                // addAll reads from targetObjectB, so clearing a RelationSet argument has to wait
                // until after this line.
                setA.addAll((Collection) targetObjectB);


                if (isRelationSet) {
                    // for invalidate
                    ((RelationSet) targetObjectB).innerClear();
                }

                return setA;

            case 4:
            case 5: // M . M
                isRelationSet = (targetObjectB instanceof RelationSet);
                try {
                    checkIllegalArgument(targetObjectB, fieldRW, isRelationSet);
                } catch (PLException e) {
                    throw new JeusRuntimeException(JeusMessage_EJB6._4177, e);
                }

                setA = (RelationSet) beanA._get(cmrFieldIdx, false);


                // set returns the removed objects as lists[0] and the added objects as lists[1];
                // only this difference gets its pair links changed.
                EJBLocalObjectImpl[][] lists = setA.set((Collection) targetObjectB);

                // for removed objects
                for (int i = 0; i < lists[0].length; i++) {
                    lists[0][i]._removeRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                // for added objects
                for (int i = 0; i < lists[1].length; i++) {
                    lists[1][i]._createRelation(pairFieldIdx[cmrFieldIdx], beanA.getEJBLocalObjectImpl());
                }

                return setA;
        }

        // Reached only for an unknown type code.
        return null;
    }

    private EJBLocalObjectImpl[] checkIllegalArgument(Object targetObjectB, CMRFieldRW fieldRW, boolean isRelationSet) throws PLException {

        if (targetObjectB == null) {
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4180));
        }

        // check for pair class
        Class localObjectClass;
        Iterator iter;
        int size;
        CMEntityContainer pairContainer = fieldRW.pairContainer;

        // The pair container is resolved lazily the first time it is needed.
        if (pairContainer == null) {
            fieldRW.setPairContainer();
            pairContainer = fieldRW.pairContainer;
        }

        localObjectClass = pairContainer.ejbLocalObjectClass;

        if (isRelationSet) {
            RelationSet set = (RelationSet) targetObjectB;
            iter = set.getInnerIterator();
            size = set.size();
        } else {
            Collection collection = (Collection) targetObjectB;
            iter = collection.iterator();
            size = collection.size();
        }

        // The array is sized before iterating; it relies on the iterator returning exactly size
        // elements.
        EJBLocalObjectImpl[] objectImpls = new EJBLocalObjectImpl[size];
        EJBLocalObjectImpl impl;

        int i = 0;
        while (iter.hasNext()) {
            impl = (EJBLocalObjectImpl) iter.next();
            if (!localObjectClass.isAssignableFrom(impl.getClass())) {
                throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4181, impl.toString()));
            }
            objectImpls[i] = impl;
            i++;
        }

        return objectImpls;
    }

    /* remove the relation between the given bean and neighbor bean's field.
     *
     * REMOVE RELATION
     * left : bean
     * right : neighbor bean of this bean.
     * For all the removeFieldIdx, remove the relation between this (left) bean.
     *
     * 만약 each-right 방향이면 그냥 리스트에서 left를 삭제하면 끝난다 (그것도 flush되면 비효율적이므로
     * 가능하면 flush를 안하도록 마지막에 해야하겠지만.. 이상적)
     * 그러나 each-left 방향이면 left를 담고 있는 right가 어디 있는 지 알 수 가 없다.
     * right가 가지고 있는 리스트를 보는 수 밖에 없는데 이는 eagerload나 flush를 통해야지만 알 수 있다.
     *
     */
    public void removeRelations(FieldAccessor ejbBean, int[] removeFieldIdx, Transaction tx)
            throws Exception {


        for (int i = 0; i < removeFieldIdx.length; i++) {
            int idx = removeFieldIdx[i];


            // 플러쉬를 필요한 경우만 하기 위해 조건 추가

            // 왜 플러쉬를 하느냐...
            // eager load 할 경우 tx commit 로직은 다른 종속된 bean들을 not found로 간주하고 삭제해버린다.
            // notfound가 아닌 척 하려면 플러쉬를 해서 테이블이 업데이트 되어야함.

            if (needToReload[idx]) {

                // The flush happens before the field is read, so the pair beans' table rows are
                // updated while the dependent beans can still be found.
                if (tx != null) {
                    ((TransactionImpl) tx).flush();
                }

            }


            Object ref = ejbBean._get(idx, false);
            if (cmrFieldRWs[idx].isCollection) {
                Iterator iter = ((RelationSet) ref).getInnerIterator();
                while (iter.hasNext()) {
                    EJBLocalObjectImpl relation = (EJBLocalObjectImpl) iter.next();
                    EJBLocalObjectImpl ejbLocalObjectImpl = ejbBean.getEJBLocalObjectImpl();
                    relation._removeRelation(pairFieldIdx[idx], ejbLocalObjectImpl);
                }
            } else {
                if (ref != null) {
                    ((EJBLocalObjectImpl) ref)._removeRelation(pairFieldIdx[idx], ejbBean.getEJBLocalObjectImpl());
                }
            }
        }
    }


    /**
     * Values are read with the true flag before removal, so cascadeRemove still has them after the
     * relations are cut.
     */
    public Object[] getFieldValuesForCascadeRemove(FieldAccessor ejbBean, int[] casDelFieldIdx) throws Exception {
        Object[] fieldValues = new Object[casDelFieldIdx.length];
        for (int i = 0; i < casDelFieldIdx.length; i++) {
            fieldValues[i] = ejbBean._get(casDelFieldIdx[i], true);
        }
        return fieldValues;
    }

    public void cascadeRemove(int[] casDelFieldIdx, Object[] fieldValues) throws Exception {
        for (int i = 0; i < casDelFieldIdx.length; i++) {
            int idx = casDelFieldIdx[i];
            Object ref = fieldValues[i];
            // A collection field is assumed to hold a non-null RelationSet; a single-valued field
            // may be null and is skipped in that case.
            if (cmrFieldRWs[idx].isCollection) {
                Iterator iter = ((RelationSet) ref).getInnerIterator();
                while (iter.hasNext()) {
                    ((EJBLocalObject) iter.next()).remove();
                }
            } else {
                if (ref != null) {
                    ((EJBLocalObject) ref).remove();
                }
            }
        }
    }
}
