/*
 * Maps a container-managed relationship field to the foreign-key columns that hold the related
 * bean's primary key, converting in both directions. On load, restoreFromDBField or
 * restoreFromSharedCMPField build key objects from result columns or from CMP fields sharing those
 * columns, resolve them to local references through the pair container's findByPrimaryKeys, and
 * store them in the bean through _set as one reference or a RelationSet. On store,
 * setToDBStatement and setLocalObjectToDBStatement write the related primary key, or nulls, into
 * statement parameters. The pair container is looked up lazily from moduleName and beanName, and
 * looked up again once if it reports being undeployed.
 */
package jeus.ejb.schema;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import jeus.ejb.EJBEngine;
import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.ContainerUndeployedException;
import jeus.ejb.persistence.database.DBUtil;
import jeus.ejb.persistence.database.PLException;
import jeus.ejb.schema.cmp20.RelationSet;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB8;

/**
 * <code>CMRFieldRW</code> represents a field which is defined as CMR field.
 *
 */
public class CMRFieldRW extends FieldRW {
    /**
     * Empty typed array for toArray calls.
     */
    public static final CMRFieldRW[] dummyArray = new CMRFieldRW[0];

    /**
     * CMP fields mapped to the same columns as this relation; non-null switches on the shared
     * path. With a composite key, entry i pairs with keyClassFieldRWs[i]; otherwise only entry 0
     * is read.
     */
    private CMPFieldRW[] sharedCMPFieldRWs;

    // Target Field Information
    public int pairInterfaceHash;

    /**
     * Null means the related primary key is a single value typed by keyClassFieldRWs[0].type;
     * otherwise a composite key class created with newInstance and filled one ClassFieldRW per
     * column.
     */
    public Class keyClass;
    public ClassFieldRW[] keyClassFieldRWs;
    public String[] keyClassColNames;
    public String moduleName;
    public String beanName;

    public CMEntityContainer myContainer;
    public CMEntityContainer pairContainer;

    /**
     * When non-null, single-valued loads read key columns at these fixed positions instead of from
     * statIndex onward.
     */
    public int[] colIDForLoad = null;
    /**
     * In read, when true the caller's isLocalIntf argument picks local or remote references; when
     * false this object's isLocalIntf does.
     */
    public boolean isFind = false;
    public boolean isLocalIntf = true;

    /**
     * Returns how many result columns were consumed so the caller can advance its index: a
     * two-column composite key with colIDForLoad null returns 2, while with colIDForLoad set it
     * returns 0 because fixed positions were used. For collection fields the result set is
     * advanced to its end.
     */
    public int restoreFromDBField(Object bean, ResultSet result, int statIndex) throws Exception {
        FieldAccessor ejbBean = (FieldAccessor) bean;

        ArrayList keys = new ArrayList();
        getForeignKeyFromDB(result, statIndex, keys);
        EJBLocalObjectImpl[] refs = getFieldBeanObject(keys);
        setFieldBeanObject(refs, ejbBean);

        return colIDForLoad == null ? keyClassFieldRWs.length : 0;
    }

    /**
     * To support shared attribute feature.
     *
     * @see #isSharedWithCMPFields()
     */
    public void restoreFromSharedCMPField(Object bean) throws Exception {
        FieldAccessor ejbBean = (FieldAccessor) bean;
        EntityBean entityBean = (EntityBean) bean;
        ArrayList keys = new ArrayList(1);

        // A null in any shared CMP field clears the relation; for a collection field this still
        // yields a RelationSet, built with null references.
        boolean isNull = getForeignKeyFromCMPFIeld(entityBean, keys);
        if (isNull) {
            setFieldBeanObject(null, ejbBean);
        } else {
            EJBLocalObjectImpl[] refs = getFieldBeanObject(keys);
            setFieldBeanObject(refs, ejbBean);
        }
    }

    /**
     * The key is added to keys even when a null was found, so callers must check the returned
     * flag; a composite key stops filling at its first null component.
     */
    private boolean getForeignKeyFromCMPFIeld(EntityBean entityBean, ArrayList keys)
            throws InstantiationException, IllegalAccessException {
        boolean isNull = false;
        Object key;

        if (keyClass != null) {
            key = keyClass.newInstance();
            for (int i = 0; i < keyClassFieldRWs.length; i++) {
                Object cmpContent = sharedCMPFieldRWs[i].getFieldContent(entityBean);
                if (cmpContent == null) {
                    isNull = true;
                    break;
                }
                keyClassFieldRWs[i].setFieldContent(key, cmpContent);
            }
        } else {
            key = sharedCMPFieldRWs[0].getFieldContent(entityBean);
            if (key == null) {
                isNull = true;
            }
        }
        keys.add(key);
        return isNull;
    }

    /**
     * Leaves keys empty when result is null or a single-valued key column is null, which makes
     * getFieldBeanObject return null.
     */
    private void getForeignKeyFromDB(ResultSet result, int statIndex, ArrayList keys)
            throws ContainerException, InstantiationException, IllegalAccessException, SQLException {
        if (result != null) {
            if (isCollection) {
                // do-while reads the current row before calling next, so result must already be
                // positioned on a row; this path ignores colIDForLoad and does not check for null
                // columns.
                do {
                    Object key;
                    if (keyClass == null) {
                        key = DBUtil.readObjectFromDBStatement(result, statIndex, keyClassFieldRWs[0].type);
                    } else {
                        key = keyClass.newInstance();
                        for (int i = 0; i < keyClassFieldRWs.length; i++) {
                            DBUtil.readFieldFromDBStatement(result, statIndex + i, key, keyClassFieldRWs[i].fieldObject,
                                    keyClassFieldRWs[i].type);
                        }
                    }
                    keys.add(key);
                } while (result.next());
            } else {
                boolean isNull = false;
                Object key;
                if (keyClass != null) {
                    key = keyClass.newInstance();
                    for (int i = 0; i < keyClassFieldRWs.length; i++) {
                        // A true return from readFieldFromDBStatement is taken as a null column,
                        // and the partial key is discarded.
                        if (DBUtil.readFieldFromDBStatement(result,
                                colIDForLoad == null ? statIndex + i : colIDForLoad[i], key,
                                keyClassFieldRWs[i].fieldObject, keyClassFieldRWs[i].type)) {
                            isNull = true;
                            break;
                        }
                    }
                } else {
                    key = DBUtil.readObjectFromDBStatement(result, colIDForLoad == null ? statIndex : colIDForLoad[0],
                            keyClassFieldRWs[0].type);
                    if (key == null) {
                        isNull = true;
                    }
                }
                if (!isNull) {
                    keys.add(key);
                }
            }
        }
    }

    private void setFieldBeanObject(EJBLocalObjectImpl[] refs, FieldAccessor ejbBean) {
        // set to field
        Object fValue;
        // Collection fields get a RelationSet in every case, even when refs is null; single-valued
        // fields get the first reference or null.
        if (isCollection) {
            fValue = new RelationSet(refs, myContainer, fieldIdx, ejbBean.getEJBLocalObjectImpl(),
                    pairInterfaceHash);
        } else {
            if (refs == null) {
                fValue = null;
            } else {
                fValue = refs[0];
            }
        }
        ejbBean._set(fieldIdx, fValue, true);
    }

    /**
     * Returns null for an empty key list without touching the pair container. On
     * ContainerUndeployedException the container is looked up again and the lookup retried once; a
     * second failure propagates. The true argument is the same flag read passes from isLocalIntf,
     * matching the cast to local references.
     */
    private EJBLocalObjectImpl[] getFieldBeanObject(ArrayList keys)
            throws ContainerException {
        EJBLocalObjectImpl[] refs = null;
        if (keys.size() != 0) {
            if (pairContainer == null) {
                setPairContainer();
            }
            try {
                refs = (EJBLocalObjectImpl[]) pairContainer.findByPrimaryKeys(keys, true);
            } catch (ContainerUndeployedException e) {
                // in case the related EJB has already been undeployed,
                // re-deployed and again re-undeployed
                setPairContainer();
                refs = (EJBLocalObjectImpl[]) pairContainer.findByPrimaryKeys(keys, true);
            }
        }
        return refs;
    }

    /**
     * Logs the lookup before checking it, then throws PLException naming module/bean when no
     * container is found.
     */
    public void setPairContainer() throws PLException {
        pairContainer = (CMEntityContainer) EJBEngine.getContainer(moduleName, beanName);
        if (logger.isLoggable(JeusMessage_EJB8._5401_LEVEL)) {
            logger.logp(JeusMessage_EJB8._5401_LEVEL, "CMRFieldRW", "setPairContainer",
                    JeusMessage_EJB8._5401, moduleName + "/" + beanName);
        }
        if (pairContainer == null) {
            throw new PLException(JeusMessage_EJB11._7130, moduleName + "/" + beanName);
        }
    }

    /**
     * Fills consecutive parameters starting at idx and returns how many were used: idx 3 with two
     * key fields fills 3 and 4 and returns 2.
     */
    public int setToDBStatement(Object bean, PreparedStatement stat, int idx) throws Exception {
        FieldAccessor ejbBean = (FieldAccessor) bean;

        EJBLocalObjectImpl fValue = (EJBLocalObjectImpl) ejbBean._get(fieldIdx, true);
        setLocalObjectToDBStatement(fValue, stat, idx);

        return keyClassFieldRWs.length;
    }

    /**
     * Entries of idx are zero-based positions, so each gets 1 added for JDBC's one-based
     * parameters; returns 0 because positions are given explicitly rather than advanced.
     */
    public int setToDBStatement(Object bean, PreparedStatement stat, int[] idx) throws Exception {
        FieldAccessor ejbBean = (FieldAccessor) bean;

        EJBLocalObject fValue = (EJBLocalObject) ejbBean._get(fieldIdx, true);

        if (keyClass == null) {
            if (fValue == null) {
                DBUtil.setObjectToDBStatement(null, stat, idx[0] + 1, keyClassFieldRWs[0].type);
            } else {
                DBUtil.setObjectToDBStatement(fValue.getPrimaryKey(), stat, idx[0] + 1, keyClassFieldRWs[0].type);
            }
        } else {
            if (fValue == null) {
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.setObjectToDBStatement(null, stat, idx[i] + 1, keyClassFieldRWs[i].type);
                }
            } else {
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.setFieldToDBStatement(fValue.getPrimaryKey(), keyClassFieldRWs[i].fieldObject, stat, idx[i] + 1,
                            keyClassFieldRWs[i].type);
                }
            }
        }
        return 0;
    }

    public RelationSet getField(FieldAccessor ejbBean) {
        return (RelationSet) ejbBean._get(fieldIdx, true);
    }

    /**
     * The key comes from the reference's delegate, and null references write a null to every key
     * column.
     */
    public void setLocalObjectToDBStatement(EJBLocalObjectImpl bean, PreparedStatement stat, int idx)
            throws Exception {
        if (keyClass == null) {
            if (bean == null) {
                DBUtil.setObjectToDBStatement(null, stat, idx, keyClassFieldRWs[0].type);
            } else {
                DBUtil.setObjectToDBStatement(bean.getDelegate().__getPrimaryKey(), stat, idx, keyClassFieldRWs[0].type);
            }
        } else {
            if (bean == null) {
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.setObjectToDBStatement(null, stat, idx + i, keyClassFieldRWs[i].type);
                }
            } else {
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.setFieldToDBStatement(bean.getDelegate().__getPrimaryKey(), keyClassFieldRWs[i].fieldObject, stat, idx + i,
                            keyClassFieldRWs[i].type);
                }
            }
        }
    }

    public String[] getColNames() {
        return keyClassColNames;
    }

    public int getNumColumn() {
        // Falls back to 1 when the key field readers are not set.
        return keyClassFieldRWs == null ? 1 : keyClassFieldRWs.length;
    }

    /**
     * Unlike getForeignKeyFromDB, this loop calls next first, so result must be positioned before
     * its first row. A single-valued field with more than one key throws FinderException; with
     * none it throws ObjectNotFoundException, while a collection field returns an empty HashSet or
     * ArrayList chosen by isSet.
     */
    public Object read(ResultSet result, int idx, boolean isLocal, boolean isLocalIntf) throws Exception {
        Object key;
        ArrayList keys = new ArrayList();
        while (result.next()) {
            if (keyClass == null) {
                key = DBUtil.readObjectFromDBStatement(result, idx, keyClassFieldRWs[0].type);
            } else {
                key = keyClass.newInstance();
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.readFieldFromDBStatement(result, idx + i, key, keyClassFieldRWs[i].fieldObject, keyClassFieldRWs[i].type);
                }
            }
            keys.add(key);
        }
        logger.logp(JeusMessage_EJB8._5402_LEVEL, "CMRFieldRW", "read", JeusMessage_EJB8._5402);

        if (!isCollection && keys.size() > 1) {
            throw new FinderException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7131));
        }

        EJBObject[] stubs;
        Object[] refs = null;
        if (keys.size() != 0) {
            if (pairContainer == null) {
                setPairContainer();
            }
            try {
                refs = pairContainer.findByPrimaryKeys(keys, isFind ? isLocalIntf : this.isLocalIntf);
            } catch (ContainerUndeployedException e) {
                // in case the related EJB has already been undeployed,
                // re-deployed and again re-undeployed
                setPairContainer();
                refs = pairContainer.findByPrimaryKeys(keys, isFind ? isLocalIntf : this.isLocalIntf);
            }

            // && binds tighter than ||: references become remote stubs when a finder asks for a
            // non-local interface from a non-local call, or when outside a finder this field uses
            // the remote interface.
            if (isFind && !isLocalIntf && !isLocal || !isFind && !this.isLocalIntf) {
                stubs = new EJBObject[refs.length];
                // IIOP stubs are used when the owning container exports IIOP and IIOP is active,
                // RMI stubs otherwise; null references stay null.
                if (myContainer.exportIIOP && CMEntityContainer.isIIOP()) {
                    for (int i = 0; i < refs.length; i++) {
                        if (refs[i] != null) {
                            stubs[i] = ((EJBObjectImpl[]) refs)[i].getIIOPStub();
                        } else {
                            stubs[i] = null;
                        }
                    }
                } else {
                    for (int i = 0; i < refs.length; i++) {
                        if (refs[i] != null) {
                            stubs[i] = ((EJBObjectImpl[]) refs)[i].getRMIStub();
                        } else {
                            stubs[i] = null;
                        }
                    }
                }
                refs = stubs;
            }
            if (isCollection) {
                if (isSet) {
                    // A HashSet collapses duplicates, so references [a, a, b] give a set of two.
                    HashSet set = new HashSet();
                    for (int i = 0; i < refs.length; i++) {
                        set.add(refs[i]);
                    }
                    return set;
                } else {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < refs.length; i++) {
                        list.add(refs[i]);
                    }
                    return list;
                }
            } else {
                return refs[0];
            }
        } else {
            if (isCollection) {
                if (isSet) {
                    return new HashSet();
                } else {
                    return new ArrayList();
                }
            } else {
                throw new ObjectNotFoundException();
            }
        }
    }

    /**
     * Returns the number of key columns in every case so the caller can advance idx; a null obj
     * writes null to each of them.
     */
    public int write(Object obj, PreparedStatement stat, int idx) throws Exception {
        Object key;

        if (obj == null) {
            for (int i = 0; i < keyClassFieldRWs.length; i++) {
                DBUtil.setObjectToDBStatement(null, stat, idx + i, keyClassFieldRWs[i].type);
            }
        } else {
            try {
                // Marking the in-container call around getPrimaryKey lets the key be read here;
                // the finally block clears the mark even if getPrimaryKey throws.
                EJBObjectImpl.setInContainerMethod(this);
                if (isLocalIntf) {
                    key = ((EJBLocalObject) obj).getPrimaryKey();
                } else {
                    key = ((EJBObject) obj).getPrimaryKey();
                }
            } finally {
                EJBObjectImpl.clearInContainerMethod();
            }
            if (keyClass == null) {
                DBUtil.setObjectToDBStatement(key, stat, idx, keyClassFieldRWs[0].type);
            } else {
                for (int i = 0; i < keyClassFieldRWs.length; i++) {
                    DBUtil.setFieldToDBStatement(key, keyClassFieldRWs[i].fieldObject, stat, idx + i,
                            keyClassFieldRWs[i].type);
                }
            }
        }
        return keyClassFieldRWs.length;
    }

    /**
     * To support the shared attribute.
     *
     * @return true if this CMR field shares its columns with CMP fields
     */
    public boolean isSharedWithCMPFields() {
        return sharedCMPFieldRWs != null;
    }

    public void setSharedCMPFieldRWIndex(ArrayList list) {
        // The list must hold CMPFieldRW instances; an empty list gives an empty array, which still
        // counts as shared because it is non-null.
        sharedCMPFieldRWs = (CMPFieldRW[]) list.toArray(CMPFieldRW.dummyArray);
    }

    public CMPFieldRW[] getSharedCMPFiledRWIndex() {
        return sharedCMPFieldRWs;
    }

    /**
     * Copies the target's primary key into beanA's shared CMP fields, or nulls when target is
     * null. With a composite key, shared field i gets key component i; with a simple key each
     * shared field gets the whole key. An IllegalAccessException is logged and the loop moves on
     * to the next field.
     */
    public void updateSharedCMPField(FieldAccessor beanA, Object targetObjectB) {
        if (sharedCMPFieldRWs == null) {
            return;
        }
        EJBLocalObjectImpl target = (EJBLocalObjectImpl) targetObjectB;
        Object pkey;
        if (target == null) {
            pkey = null;
        } else {
            pkey = target.getPrimaryKey();
        }

        for (int i = 0; i < sharedCMPFieldRWs.length; i++) {
            CMPFieldRW cmpFieldRW = sharedCMPFieldRWs[i];
            try {
                if (target == null) {
                    beanA._set(cmpFieldRW.getIndex(), null, true);
                } else if (keyClass != null) {
                    beanA._set(cmpFieldRW.getIndex(), keyClassFieldRWs[i].getFieldContent(pkey), true);
                } else {
                    beanA._set(cmpFieldRW.getIndex(), pkey, true);
                }
            } catch (IllegalAccessException iae) {
                if (logger.isLoggable(JeusMessage_EJB11._7172_LEVEL)) {
                    logger.log(JeusMessage_EJB11._7172_LEVEL, JeusMessage_EJB11._7172, iae);
                }
            }
        }
    }

    /**
     * Judges whether this field can share its columns with CMP fields.
     *
     * @return false if any key field is primitive
     */
    public boolean isSharableWithCMPField() {
        // Returns false at the first primitive key field and true for an empty array.
        for (int i = 0; i < keyClassFieldRWs.length; i++) {
            if (keyClassFieldRWs[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }
}
