/*
 * Holds per-bean compile data for an EJB code generator and writes the source of the generated
 * base class for a container-managed entity bean. initEJBBeanInfo loads the bean class, and
 * postInitBeanInfo then reads descriptor settings that depend on the isEntity and isConManaged
 * flags, which the caller must set first. For CMP beans, initBaseBeanInfo derives the abstract and
 * generated class names, and writeCMPBaseImpl then emits the subclass. That subclass holds CMP and
 * CMR fields, per-field modified flags, lazy-load flags, ejbSelect methods and indexed typed
 * accessors. The remaining methods answer per-method questions (transaction attribute,
 * include-updates flag, non-modifying methods) from tables that the generator sets in.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EnterpriseBean;
import javax.ejb.FinderException;

import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.cmp20.CMPFieldRWForCMP20;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.MethodConvertor;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusEJBProperties;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.ejbHelper.FindMethodPair;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;
import jeus.xml.binding.ejbHelper.SessionBeanPair;
import jeus.xml.binding.ejbHelper.StatefulSessionBeanPair;
import jeus.xml.binding.j2ee.CmpFieldType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.CmFieldType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;

/**
 * The generator field assigned by initEJBBeanInfo, setGenerator and initBaseBeanInfo is inherited
 * from ClassInfo, as are the naming and wrapper helpers used below.
 */
public class BeanInfo extends ClassInfo {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.compiler.info");

	/**
	 * Taken from the generator in initEJBBeanInfo and consulted by getTxAttribute to detect the
	 * default local home view, so initEJBBeanInfo must run before any transaction lookup.
	 */
	private HomeInfo homeInfo;

	public String beanClassName;

	/**
	 * Loaded through the generator's class loader; postInitBeanInfo reads its name to derive
	 * beanPackageName, so it must be set first.
	 */
	public Class beanClassObject;

	/**
	 * Result of getMethods on the bean class, so it covers public methods only, including
	 * inherited ones.
	 */
	public Method[] beanMethods;

	public String beanPackageName;

	public boolean isEntity;

	public boolean isStatelessSession;

	public boolean isConManaged;

	public boolean isBeanManaged;

	public int engineType;

	/**
	 * Overwritten only for session beans in postInitBeanInfo; entity beans keep the initial true.
	 */
	public boolean isContainerManagedTX = true;

	public boolean isStatefulCluster;

	/**
	 * Entries of type MethodParamType read by isAllNMMethods and isNonModifyingMethod; both
	 * methods need the list to be non-null.
	 */
	public List nmMethods;
	
	public boolean isReadOnlyBean;

	/**
	 * Replaced by an empty list when initializeMethodAttributeTable receives null.
	 */
	protected ArrayList excludeTable;

	protected ArrayList uncheckTable;

	protected ArrayList securityInfo;

	/**
	 * Maps method keys, built by getTxAttributeWithTxInfo as a declaration or name plus an
	 * optional view suffix or "*", to Integer transaction attributes.
	 */
	protected Map transactionInfo;

	/**
	 * View codes passed as the type argument of the transaction lookup; attachTypePostfix turns
	 * each into the key suffix used in transactionInfo.
	 */
	static final int TYPE_OBJECT = 0;
	static final int TYPE_LOCAL_OBJECT = 1;
	static final int TYPE_HOME = 2;
	static final int TYPE_LOCAL_HOME = 3;
	public static final int TYPE_BEAN = 4;
	public static final int TYPE_SERVICE_ENDPOINT = 5;

	/**
	 * FindMethodPair entries searched by getIncludeUpdate; they are filled only for
	 * container-managed entities, by postInitBeanInfo or initBaseBeanInfo.
	 */
	public List findMethods;

	private String isDelayDatabaseInsertUntil;

	private String moduleName;

	private String ejbName;

	private boolean useAccessControl;

	/**
	 * Method declarations indexed by method ID; putMethodField keeps the list dense and in ID
	 * order.
	 */
	private ArrayList methodDeclList = new ArrayList();

	/**
	 * Bean kind codes returned by getBeanType; they are a numbering separate from the view codes
	 * above, so TYPE_CMP and TYPE_BEAN may share a value.
	 */
	static final int TYPE_CMP = 4;
    static final int TYPE_BMP = 3;
    static final int TYPE_STATELESS = 1;
    static final int TYPE_STATEFUL = 2;
    /**
     * A value of zero or more counts as an explicit fallback transaction attribute. If
     * setUnspecifiedTransactionType is never called, the field stays at 0.
     */
    private int unspecifiedTransactionType;
    /**
     * Read from the entity descriptor and returned by getIncludeUpdate when no find-method entry
     * matches.
     */
    private boolean defaultIncludeUpdate;

    /**
     * Must run before postInitBeanInfo, which reads beanClassObject. A class that cannot be
     * loaded, or one that does not implement EnterpriseBean, stops generation with an
     * EJBSourceGeneratorException.
     */
    void initEJBBeanInfo(EJBSourceGenerator g) throws EJBSourceGeneratorException {
        generator = g;
        ClassLoader loader = generator.getClassLoader();
        BeanPair desc = generator.getDescriptor();

        homeInfo = generator.getHomeInfo();
        try {
            beanClassObject = loader.loadClass(desc.getOriginalEJBBeanClassName());
        } catch (ClassNotFoundException cnfe) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7001, cnfe);
        }

        if (!EnterpriseBean.class.isAssignableFrom(beanClassObject))
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7002);

        // Derived from the fully qualified name of the loaded class rather than from the
        // descriptor string.
        beanClassName = StringUtil.cutPackagePart(beanClassObject.getName());

        beanMethods = beanClassObject.getMethods();
    }

    /**
     * The casts follow the flags: sessions use SessionBeanPair, entities use EntityBeanPair, and
     * container-managed entities also use CMEntityBeanPair. A descriptor that does not match the
     * flags fails with a ClassCastException.
     */
    void postInitBeanInfo(BeanPair desc) throws EJBSourceGeneratorException {
        if (!isEntity) {
            isContainerManagedTX = ((SessionBeanPair) desc).isContainerManagedTX();

        } else {
        	defaultIncludeUpdate = ((EntityBeanPair)desc).getDefaultIncludeUpdate();
        	 
            if (isConManaged) {
                CMEntityBeanPair cmDesc = (CMEntityBeanPair) desc;
                isDelayDatabaseInsertUntil = cmDesc.getDelayDatabaseInsertUntil();
                findMethods = cmDesc.getFindMethods();
            }
        }

        if (desc instanceof StatefulSessionBeanPair) {
            // Only stateful session descriptors are checked, so isStatefulCluster stays false for
            // every other bean kind.
            if (isClusteredDescriptor(desc)) {
                isStatefulCluster = true;
            }
        }

        String longName = beanClassObject.getName();
        // the bean class must be declared in a package
    	int index = longName.lastIndexOf('.');
    	// A name without a dot means the default package. Generated classes are placed in the
    	// bean's package, so this case is rejected.
    	if(index == -1)
    	{
    		throw new EJBSourceGeneratorException(JeusMessage_EJB11._7003);
    	}
    	beanPackageName = longName.substring(0, index);
        
        useAccessControl = desc.isUseAccessControl();
    }

    /**
     * A missing clustering section counts the same as clustering turned off.
     */
    boolean isClusteredDescriptor(BeanPair desc) {
        ClusteringType ct = desc.getClusterDesc();
        return ct != null && ct.getEnableClustering();
    }

    /**
     * Appends the view suffix so that transaction keys can differ per interface. For example,
     * "foo()" with TYPE_HOME becomes "foo()RH", and with TYPE_BEAN it stays "foo()". An unknown
     * code yields null.
     */
    private static String attachTypePostfix(int intType, String method) {
    	switch (intType) {
	    	case TYPE_LOCAL_OBJECT: return method + "L";
	    	case TYPE_HOME: return method + "RH";
	    	case TYPE_OBJECT: return method + "R";
	    	case TYPE_LOCAL_HOME: return method + "LH";
	    	case TYPE_BEAN: return method;
	    	case TYPE_SERVICE_ENDPOINT: return method + "S";
    	}
    	return null;
    }
    
	/**
	 * The default local home view always gets Supports. Otherwise, when there is no table and a
	 * fallback type is set, the fallback applies directly; all other cases go through the static
	 * lookup with Supports as the last default.
	 */
	protected int getTxAttribute(Method m, int type)
			throws EJBSourceGeneratorException {
		if (homeInfo.isDefaultLocalHome(type))
			return TransactionInfo.Supports;

		if (transactionInfo == null && unspecifiedTransactionType >= 0)
			return unspecifiedTransactionType;
		return getTxAttributeWithTxInfo(m, type, transactionInfo, unspecifiedTransactionType, TransactionInfo.Supports);
	}
    
    /**
     * Tries keys from most to least specific and stops at the first hit. For method foo on
     * TYPE_OBJECT the order is the full declaration plus "R", the bare declaration, "foo()R",
     * "foo()" and "*". With no hit, the fallback type is used when it is zero or more; next comes
     * the configured default property parsed by TransactionInfo; last comes defaultTxAttribute.
     */
    public static int getTxAttributeWithTxInfo(Method m, int type, Map transactionInfo, int unspecifiedTransactionType, int defaultTxAttribute) {
		Integer tx = null;
		// The declaration string includes parameter types, so overloads can be given different
		// attributes; the name-only keys built from m.getName() plus "()" cover all overloads at
		// once.
		String method = MethodConvertor.getMethodDeclaration(m);
		String methodWithPostfix = attachTypePostfix(type, method);
		if(transactionInfo!=null) {
			tx = (Integer)transactionInfo.get(methodWithPostfix);
			if(tx==null ) {
	        	tx = (Integer)transactionInfo.get(method);				    	            	
	            if(tx==null) {
					tx = (Integer)transactionInfo.get(attachTypePostfix(type, m.getName()+"()"));                    
					if(tx==null) {
						tx = (Integer)transactionInfo.get(m.getName()+"()");
						if(tx==null)
							tx = (Integer)transactionInfo.get("*");
					}
				}
			}
		}
		
        if(tx!=null) {
        	return tx.intValue();
        } else {            	
        	// Reached when the table is null or has no matching key.
        	if(unspecifiedTransactionType>=0) {
        		return unspecifiedTransactionType;
        	} else { 
        		String systemProperty = JeusEJBProperties.DEFAULT_EJB_TX_ATTRIBUTE;
        		if(systemProperty==null)
        			return defaultTxAttribute;
        		else
        			return TransactionInfo.getTransactionType(systemProperty); 
        	}
        }
	}

    /**
     * Null arguments become empty lists, so later membership checks never need a null guard.
     */
    void initializeMethodAttributeTable(ArrayList excludeTable, ArrayList uncheckTable) {
    	if (excludeTable == null)
    		this.excludeTable = new ArrayList();
    	else
    		this.excludeTable = excludeTable;
    	
        if (uncheckTable == null)
        	this.uncheckTable = new ArrayList();
        else
        	this.uncheckTable = uncheckTable;
    }

    void setTransactionInfo(Map info) {
        transactionInfo = info;
    }

    void setSecurityInfo(ArrayList info) {
        securityInfo = info;
    }

    void setGenerator(EJBSourceGenerator g) {
        generator = g;
    }

    /**
     * isEntity is tested first, so the session flags are ignored for entities. A bean that is not
     * an entity and not stateless is reported as stateful.
     */
    int getBeanType() {
        if (isEntity) {
            if (isConManaged)
                return TYPE_CMP;
            else
                return TYPE_BMP;
        } else if (isStatelessSession) {
            return TYPE_STATELESS;
        } else {
            return TYPE_STATEFUL;
        }
    }

    /**
     * Used for CMP beans. It sets the names used by writeCMPBaseImpl and loads the abstract bean
     * class, so it must run before that method. A bean class name without a package is rejected,
     * as in postInitBeanInfo.
     */
    void initBaseBeanInfo(EJBSourceGenerator g, CMEntityBeanPair desc) throws EJBSourceGeneratorException {
        findMethods = desc.getFindMethods();

        String beanClassNameAtSchema = desc.getFullEJBBeanClassName();
        generator = g;

        ClassLoader loader = generator.getClassLoader();
        
        int index = beanClassNameAtSchema.lastIndexOf('.');
        if(index == -1) {
        	throw new EJBSourceGeneratorException(JeusMessage_EJB11._7003);
        }

        abstractClassName = StringUtil.getClassName(desc.getFullEJBBeanClassName());
        abstractClassPackageName = beanClassNameAtSchema.substring(0, index);

        baseImplClassName = abstractClassName + "BaseImpl";
        String qualifiedBaseImplName = abstractClassPackageName + "." + baseImplClassName;

        // Masking the sign bit keeps the hash non-negative, so no minus sign can enter the class
        // identifier. For example, abstract class OrderBean in package a.b gets the name
        // "OrderBeanBaseImpl" followed by the hash of "a.b.OrderBeanBaseImpl", then passes through
        // InterfaceInfo.checkImplName.
        int hash = qualifiedBaseImplName.hashCode() & 0x7fffffff;
        baseImplClassName += hash;
        baseImplClassName = InterfaceInfo.checkImplName(baseImplClassName);

        fullAbstractClassName = abstractClassPackageName + "." + abstractClassName;
        fullBaseImplClassName = abstractClassPackageName + "." + baseImplClassName;

        try {
            abstractBeanClassObject = loader.loadClass(getFullAbstractClassName());
        } catch (ClassNotFoundException cnfe) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7006, cnfe);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    //  Generate _CMBaseImpl (used for CMP) Class Source
    //
    /////////////////////////////////////////////////////////////////////////////////

    String baseImplClassName;

    String abstractClassName;

    String abstractClassPackageName;

    private String fullAbstractClassName;

    private String fullBaseImplClassName;

    Class abstractBeanClassObject;

    String getFullAbstractClassName() {
        return fullAbstractClassName;
    }

    String getFullBaseImplClassName() {
        return fullBaseImplClassName;
    }

    /**
     * Computes a generated class name in which the module name affects only the hash suffix. For
     * bean a.B in module m, the hash is taken over "a.B_" plus the converted module name plus
     * "BaseImpl", and the result is "a.BBaseImpl" followed by that hash, after checkImplName. With
     * no package, packageIndex is -1, the whole name is the simple name, and the prefix is empty.
     */
    String getBeanClassName(String moduleName, CMEntityBeanPair cmDesc) {
        String beanClassName = cmDesc.getFullEJBBeanClassName();
        int packageIndex = beanClassName.lastIndexOf(".");

        String className = beanClassName.substring(packageIndex + 1) 
        					+ "_" + StringUtil.replaceToValidClassName(moduleName) +"BaseImpl";

        String packageName;
        if (packageIndex >= 0) {
            packageName = beanClassName.substring(0, packageIndex + 1);
        } else {
            packageName = "";
        }
        
        String qualifiedName = packageName + className;
        int hash = qualifiedName.hashCode() & 0x7fffffff; 
        className = beanClassName.substring(packageIndex + 1) +"BaseImpl"+hash;
        className = InterfaceInfo.checkImplName(className);
        
        return packageName + className;
    }

    /**
     * Emits, in order: a public constructor, CMP accessors, CMR accessors, ejbSelect methods,
     * indexed _get and _set accessors, the generated state fields and the lifecycle hooks. Field
     * indices are assigned in this order, CMP fields from 0 and CMR fields after them. Those
     * indices tie _modified, the accessor switch cases and the container calls together, so the
     * emit loops must keep the same ordering.
     */
    void writeCMPBaseImpl(OutputStream out, BeanSchema bSchema) throws Exception {
    	if (logger.isLoggable(JeusMessage_EJB11._7065_LEVEL))
    		logger.log(JeusMessage_EJB11._7065_LEVEL, JeusMessage_EJB11._7065, abstractClassPackageName + "." + baseImplClassName);

        CodeWriter codewriter = new CodeWriter(out);

        codewriter.write("package " + abstractClassPackageName + ";");
        codewriter.write("");
        
        codewriter.write("import jeus.util.message.JeusMessage_EJB11;");
        codewriter.write("import jeus.util.Serializer;");

        codewriter.write("");

        codewriter.write("public class " + baseImplClassName + " extends " + abstractClassName
                + " implements jeus.ejb.bean.objectbase.FieldAccessor");
        codewriter.write("{");
        codewriter.write("");
        codewriter.TabIn();

        Constructor cons;
        try {
            // getConstructor finds only a public no-argument constructor; without one, the
            // generated no-argument constructor could not call super().
            cons = abstractBeanClassObject.getConstructor();
        } catch (NoSuchMethodException nsme) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7007);
        }
        Class[] exceptions = cons.getExceptionTypes();

        // Copies the superclass constructor's declared exceptions into a throws clause, so the
        // generated super() call compiles. For example, two exceptions give " throws A, B".
        codewriter.cwrite("public " + baseImplClassName + "()");
        for (int i = 0; i < exceptions.length; i++) {
            if (i == 0) {
                codewriter.cwrite(" throws ");
            } else {
                codewriter.cwrite(", ");
            }
            codewriter.cwrite(exceptions[i].getName());
        }
        codewriter.write("");
        codewriter.write("{");
        codewriter.write("\tsuper();");
        codewriter.write("}");

        Method[] methods = abstractBeanClassObject.getMethods();
        // Starts as every abstract getter and setter. Each one matched to a CMP or CMR field is
        // removed, and any left at the end stops generation with an error.
        ArrayList unUsedMethods = getAccessMethods(methods);

        // Indexed by the generated field number. Excluded CMP fields leave a null slot but still
        // use up a number, which is why the later loops check for null.
        String[] fields = new String[methods.length];
        String[] fieldTypes = new String[methods.length];
        int numFields = 0; // will be the size of the all cmp and all cmr fields.

        CMEntityBeanPair beanPair = bSchema.beanPair;

        ArrayList cmFiledsRWs = bSchema.sqlGen.cmpFieldRWList;
        List cmFields = beanPair.getCMFieldsInJar();

        for (int i = 0; i < cmFields.size(); i++) {
            CmpFieldType cmField = (CmpFieldType) cmFields.get(i);
            String fieldName = cmField.getFieldName().getValue();
            CmFieldType cmFieldInDD = beanPair.getCMFieldInDD(fieldName);
            // The accessor names capitalize the first letter of the field name; for example,
            // "price" gives getPrice and setPrice.
            String getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

            String fieldType = null;
            for (int j = 0; j < methods.length; j++) {
                // Only a getter with no parameters counts. The setter must also exist with exactly
                // one parameter, or checkDeclarationOfSetter throws.
                if (methods[j].getName().equals(getMethodName) && (methods[j].getParameterTypes().length == 0)) {
                    unUsedMethods.remove(methods[j]);
                    checkDeclarationOfSetter(methods, setMethodName, unUsedMethods);

                    Class type = methods[j].getReturnType();
                    fieldType = StringUtil.getTypeDeclaration(type);

                    Boolean excludeField = cmFieldInDD.getExcludeField();
                    // An excluded field gets no storage. Its getter and setter throw a runtime
                    // exception with a localized message, and its number is skipped in the typed
                    // accessors and _initFields.
                    if (excludeField != null && excludeField.booleanValue() == true) {

                        // write the method only to throw an exception.
                        codewriter.write("public " + fieldType + " " + getMethodName + "()");
                        codewriter.write("{");
                        codewriter.TabIn();
                        codewriter.write("\tthrow new jeus.util.JeusRuntimeException(\""
                                + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7008) + "\");");
                        codewriter.TabOut();
                        codewriter.write("}");
                        codewriter.write("");
                        codewriter.write("public void " + setMethodName + "(" + fieldType + " " + fieldName + ")");
                        codewriter.write("{");
                        codewriter.TabIn();
                        codewriter.write("\tthrow new jeus.util.JeusRuntimeException(\""
                                + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7008) + "\");");
                        codewriter.TabOut();
                        codewriter.write("}");

                    } else {
                        fields[numFields] = fieldName;
                        fieldTypes[numFields] = fieldType;
                        writeFieldDeclaration(codewriter, fieldType, fieldName);

                        codewriter.write("public " + fieldType + " " + getMethodName + "()");
                        codewriter.write("{");
                        codewriter.TabIn();
                        // Fields marked as primary-key fields skip the lazy-load check; every
                        // other CMP getter triggers cmEJBPostLoad on load slot 0 unless the field
                        // is loaded or modified.
                        if (!beanPair.isSetAsPkeyField(fieldName)) {
                            writePostLoadBlock(codewriter, numFields, 0);
                        }

                        // Immutable or by-value types are returned as stored. Cloneable types are
                        // returned as a clone, and other Serializable or interface types as a
                        // serialized copy, so callers do not receive the stored reference. Any
                        // other type cannot be copied and is rejected.
                        if (isPrimitiveClass(type)) {
                            codewriter.write("return " + fieldName + ";");
                        } else if (Serializable.class.isAssignableFrom(type) || type.isInterface()) {
                            if (Cloneable.class.isAssignableFrom(type)) {
                                codewriter.write("if(" + fieldName + " != null) {");
                                codewriter.write("\treturn (" + fieldType + ")" + fieldName + ".clone();");
                                codewriter.write("}");
                                codewriter.write("return null;");
                            } else {
                                codewriter.write("if(" + fieldName + " != null) {");
                                codewriter.write("\treturn (" + fieldType + ") Serializer.cloneObjectStatic(" + fieldName
                                        + ");");
                                codewriter.write("}");
                                codewriter.write("return null;");
                            }
                        } else {
                            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7009);
                        }
                        codewriter.TabOut();
                        codewriter.write("}");
                        codewriter.write("");

                        codewriter.write("public void " + setMethodName + "(" + fieldType + " " + fieldName + ")");
                        codewriter.write("{");
                        codewriter.TabIn();
                        // Marks this field dirty at its own index, which matches the field's
                        // position among the CMP fields because numFields advances once per
                        // matched getter.
                        codewriter.write("_modified[" + numFields + "] = true;");

                        // Assumes the field read/write list from the SQL generator is ordered like
                        // cmFields, since both use index i.
                        CMPFieldRWForCMP20 cmpFieldRW = (CMPFieldRWForCMP20) cmFiledsRWs.get(i);
                        int[] cmrIndx = cmpFieldRW.getSharedCMRFiledIndex();
                        // When this CMP field shares storage with CMR fields, their modified flags
                        // are reset, leaving this field's value as the one marked for writing.
                        if (cmrIndx != null) {
                            for (int k = 0; k < cmrIndx.length; k++)
                                codewriter.write("_modified[" + cmrIndx[k] + "] = false;");
                        }

                        if (isPrimitiveClass(type)) {
                            codewriter.write("this." + fieldName + " = " + fieldName + ";");
                        } else if (Serializable.class.isAssignableFrom(type) || type.isInterface()) {
                            if (Cloneable.class.isAssignableFrom(type)) {
                                codewriter.write("if(" + fieldName + " != null) {");
                                codewriter.write("\tthis." + fieldName + " = (" + fieldType + ")" + fieldName
                                        + ".clone();");
                                codewriter.write("}else {");
                                codewriter.write("\tthis." + fieldName + " = null;");
                                codewriter.write("}");
                            } else {
                                codewriter.write("if(" + fieldName + " != null) {");
                                codewriter.write("\tthis." + fieldName + " = (" + fieldType
                                        + ") Serializer.cloneObjectStatic(" + fieldName + ");");
                                codewriter.write("}else {");
                                codewriter.write("\tthis." + fieldName + " = null;");
                                codewriter.write("}");
                            }
                        } else {
                            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7009);
                        }
                        codewriter.TabOut();
                        codewriter.write("}");
                    }
                    numFields++;
                }
            }
            // No getter with no parameters was found, so the field type is unknown; the error
            // names the expected getter.
            if (fieldType == null) {
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7010, getMethodName);
            }
        }

        // Load slot 0 is shared by all CMP fields and all managed relations. Each relation that is
        // not managed gets its own slot, numbered from 1. For example, relations [managed,
        // unmanaged, unmanaged] use slots 0, 1 and 2, and _loaded gets size 3.
        int loadedIndex = 1;
        // The relation's index in the combined numbering, counted after all CMP fields, and passed
        // to rMan.manageRelation.
        int cmrFieldIdx = cmFields.size();
        for (int i = 0; i < bSchema.relations.size(); i++) {
            RelationshipRolePair relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
            CMRFieldRW cmrFieldRW = relation.getFieldRW();
            String fieldName = relation.getCMRFieldName();
            String getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            String fieldType = null;

            // Relations defined by the container have no abstract accessors on the bean. Their
            // type follows the multiplicity, and their generated accessors are private.
            if (!BeanSchema.isContainerDefinedCMRField(fieldName)) {
                checkDeclarationOfSetter(methods, setMethodName, unUsedMethods);
                fieldType = checkDeclarationOfGetter(methods, getMethodName, unUsedMethods, fieldName);
            } else {
                if (relation.isMultipleRelationType())
                    fieldType = "java.util.Collection";
                else
                    fieldType = "javax.ejb.EJBLocalObject";
            }

            fields[numFields] = fieldName;
            fieldTypes[numFields] = fieldType;
            writeFieldDeclaration(codewriter, fieldType, fieldName);

            if (!BeanSchema.isContainerDefinedCMRField(fieldName)) {
                codewriter.cwrite("public ");
            } else {
                codewriter.cwrite("private ");
            }
            codewriter.write("" + fieldType + " " + getMethodName + "()");
            codewriter.write("{");
            codewriter.TabIn();

            int ridx;
            if (relation.isManagedRelationType())
                ridx = 0;
            else
                ridx = loadedIndex++;

            writePostLoadBlock(codewriter, numFields, ridx);

            // A collection relation is bound to the current transaction on each read, before it is
            // returned.
            if (relation.isMultipleRelationType())
                codewriter
                        .write("\t((jeus.ejb.schema.cmp20.RelationSet)"
                                + fieldName
                                + ").setTransaction(jeus.transaction.TransactionManagerImpl.txManager.getTransaction());");

            codewriter.write("return " + fieldName + ";");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");

            if (!BeanSchema.isContainerDefinedCMRField(fieldName)) {
                codewriter.cwrite("public ");
            } else {
                codewriter.cwrite("private ");
            }
            codewriter.write(" void " + setMethodName + "(" + fieldType + " " + fieldName + ")");
            codewriter.write("{");
            codewriter.TabIn();
            // For a single-valued relation, setting the same reference again while it is loaded is
            // a no-op, so no relation update or dirty flag results.
            if (relation.isSingleRelation()) {
                codewriter.write("if(_loaded[" + ridx + "] && this." + fieldName + " == " + fieldName + ") {");
                codewriter.write("\treturn;");
                codewriter.write("}");
            }

            // The stored value is whatever the relation manager returns, not the argument itself.
            codewriter.write("this." + fieldName + " = (" + fieldType + ")_cmEntityContainer.rMan.manageRelation(this,"
                    + cmrFieldIdx + "," + fieldName + ");");
            codewriter.write("_modified[" + numFields + "] = true;");

            // This is the reverse of the CMP setter: the CMP fields that share storage with this
            // relation have their modified flags reset.
            CMPFieldRW[] cmpFields = cmrFieldRW.getSharedCMPFiledRWIndex();
            if (cmpFields != null) {
                for (int k = 0; k < cmpFields.length; k++)
                    codewriter.write("_modified[" + cmpFields[k].fieldIdx + "] = false;");
            }

            codewriter.TabOut();
            codewriter.write("}");

            numFields++;
            cmrFieldIdx++;
        }

        // Collects the names of leftover abstract accessors into a comma-separated list for the
        // error, for example "getFoo, setBar".
        if (unUsedMethods.size() != 0) {
            String methodList = "";
            for (int i = 0; i < unUsedMethods.size(); i++) {
                if (i != 0) {
                    methodList += ", ";
                }
                methodList += ((Method) unUsedMethods.get(i)).getName();
            }
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7012, methodList);
        }

        // [Creates ejbSelect methods.

        for (int i = 0; i < methods.length; i++) {
            // Every public method whose name starts with ejbSelect, including inherited ones, gets
            // a generated body that delegates to the container's cmEJBSelect.
            if (methods[i].getName().startsWith("ejbSelect")) {
                Method m = methods[i];

                codewriter.cwrite("public " + StringUtil.getTypeDeclaration(m.getReturnType()) + " " + m.getName()
                        + "(");

                Class[] params = m.getParameterTypes();
                for (int j = 0; j < params.length; j++) {
                    if (j != 0)
                        codewriter.cwrite(", ");
                    codewriter.cwrite(StringUtil.getTypeDeclaration(params[j]) + " arg" + j);
                }
                codewriter.cwrite(") ");

                boolean hasFindException = false;
                Class[] selectExceptions = m.getExceptionTypes();
                for (int j = 0; j < selectExceptions.length; j++) {
                    if (j == 0)
                        codewriter.cwrite("throws ");
                    else
                        codewriter.cwrite(", ");
                    codewriter.cwrite(selectExceptions[j].getName());

                    if (!hasFindException)
                        hasFindException = FinderException.class.equals(selectExceptions[j]);
                }

                // A select method that returns a single value must declare FinderException; a
                // method that returns a Collection need not.
                if (!Collection.class.isAssignableFrom(m.getReturnType()) && !hasFindException) {
                    throw new EJBSourceGeneratorException(JeusMessage_EJB11._7013, m.getName());
                }

                codewriter.write("");
                codewriter.write("{");
                codewriter.TabIn();

                // [Define findargs

                codewriter.write("java.lang.Object[] findargs = new Object[" + params.length + "];");
                // Primitive arguments are boxed with their wrapper class, because findargs is an
                // Object array; reference arguments are stored as they are.
                for (int j = 0; j < params.length; j++) {
                    if (!params[j].isPrimitive()) {
                        codewriter.write("findargs[" + j + "] = arg" + j + ";");
                    } else {
                        String wrapper = getWrapperClassName(params[j]);
                        codewriter.write("findargs[" + j + "] = new " + wrapper + "(arg" + j + ");");
                    }
                }

                // The include-updates setting is fixed at generation time from the matching
                // find-method entry or the bean default.
                codewriter.write("boolean isIncludeUpdate = " + getIncludeUpdate(m) + ";");

                // ]
                // [Find the method result

                if (!m.getReturnType().isPrimitive()) {
                	codewriter.write("return (" + m.getReturnType().getName()
				                    + ")_cmEntityContainer." + "cmEJBSelect(\""
				                    + MethodConvertor.getMethodDeclaration(m) + "\", findargs, isIncludeUpdate);");
                } else {
                    codewriter.write("return ((" + getWrapperClassName(m.getReturnType())
                                    + ")_cmEntityContainer." + "cmEJBSelect(\""
                                    + MethodConvertor.getMethodDeclaration(m) + "\", findargs, isIncludeUpdate))."
                                    + getValueString(m.getReturnType()) + "();");
                }
                // ]
                codewriter.TabOut();
                codewriter.write("}");
            }
        }

        // [Build _get*,_set* method.
        final String[] accessorSuffixes = { "Boolean", "Byte", "Charactor", "Short", "Int", "Float", "Double", "Long", "" };
        final String[] typeNames = { "boolean", "byte", "char", "short", "int", "float", "double", "long", "Object" };

        // For each type, a _get and a _set method switch on the field index. A field is listed
        // under its exact primitive type name, or under Object when StringUtil.isMemberOf finds no
        // match among the first eight names. For example, an int field at index 2 appears only as
        // case 2 of _getInt and _setInt. An index of the wrong type falls to the default case and
        // throws EJBException.
        for (int i = 0; i < accessorSuffixes.length; i++) {
            codewriter.write("public " + typeNames[i] + " _get" + accessorSuffixes[i] + "(int idx, boolean direct)");
            codewriter.write("{");
            codewriter.TabIn();
            codewriter.write("switch(idx)");
            codewriter.write("{");
            codewriter.TabIn();

            for (int j = 0; j < numFields; j++) {
                if (fieldTypes[j] != null && (fieldTypes[j].equals(typeNames[i])
                        || (typeNames[i].equals("Object") && !StringUtil.isMemberOf(fieldTypes[j], typeNames,
                                typeNames.length - 1)))) {
                    codewriter.write("case " + j + ":");
                    // With direct true, the stored field is read without lazy loading or copying;
                    // otherwise the generated getter runs with its load check and copy.
                    codewriter.write("\tif(direct)");
                    codewriter.write("\t\treturn this." + fields[j] + ";");
                    codewriter.write("\telse");
                    codewriter.write("\t\treturn get" + fields[j].substring(0, 1).toUpperCase()
                            + fields[j].substring(1) + "();");
                }
            }
            codewriter.write("default:");
            codewriter.write("\tthrow new javax.ejb.EJBException(\"field index and field type don't match\");");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");

            codewriter.write("public void _set" + accessorSuffixes[i] + "(int idx, " + typeNames[i] + " _fValue, boolean direct)");
            codewriter.write("{");
            codewriter.TabIn();
            codewriter.write("switch(idx)");
            codewriter.write("{");
            codewriter.TabIn();
            for (int j = 0; j < numFields; j++) {
                if (fieldTypes[j] != null && (fieldTypes[j].equals(typeNames[i])
                        || (typeNames[i].equals("Object") && !StringUtil.isMemberOf(fieldTypes[j], typeNames,
                                typeNames.length - 1))))
                {
                    codewriter.write("case " + j + ":");
                    // A direct write leaves the modified flag untouched; a write that is not
                    // direct marks the field dirty.
                    codewriter.write("\tif(!direct)");
                    codewriter.write("\t\t_modified[" + j + "] = true;");
                    codewriter.write("\tthis." + fields[j] + " = (" + fieldTypes[j] + ")_fValue;");
                    codewriter.write("break;");
                }
            }
            codewriter.write("default:");
            codewriter.write("\tthrow new javax.ejb.EJBException(\"field index and field type don't match\");");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.TabOut();
            codewriter.write("}");
            codewriter.write("");
        }
        // ]

        codewriter.write("private jeus.ejb.container.CMEntityContainer _cmEntityContainer;");
        codewriter.write("private jeus.ejb.bean.objectbase.EJBLocalObjectImpl _ejbLocalObject;");
        // _loaded has one slot per load group, counted by loadedIndex; _modified has one slot per
        // generated field number, including the skipped numbers of excluded fields.
        codewriter.write("private boolean[] _loaded = new boolean[" + loadedIndex + "];"); // 0 for managed
        codewriter.write("private boolean[] _modified = new boolean[" + numFields + "];");
        // Must be called before any lazy load or relation update, since the generated accessors
        // use _cmEntityContainer and _initFields passes _ejbLocalObject to RelationSet.
        codewriter
                .write("public void _init(jeus.ejb.container.CMEntityContainer _cmEntityContainer, jeus.ejb.bean.objectbase.EJBLocalObjectImpl _ejbLocalObject)");
        codewriter.write("{");
        codewriter.write("	this._cmEntityContainer = _cmEntityContainer;");
        codewriter.write("	this._ejbLocalObject = _ejbLocalObject;");
        codewriter.write("}");

        // Access to the EJBLocalObjectImpl.
        codewriter.write("public jeus.ejb.bean.objectbase.EJBLocalObjectImpl getEJBLocalObjectImpl()");
        codewriter.write("{");
        codewriter.write("	return _ejbLocalObject;");
        codewriter.write("}");

        // _setLoadInfo, _clearLoadInfo, _getModifiedInfo, _clearModifiedInfo methods
        codewriter.write("public void _setLoadInfo()");
        codewriter.write("{");
        for (int i = 0; i < loadedIndex; i++) {
            codewriter.write("	_loaded[" + i + "] = true;");
        }
        codewriter.write("}");
        codewriter.write("public void _clearLoadInfo()");
        codewriter.write("{");
        for (int i = 0; i < loadedIndex; i++) {
            codewriter.write("	_loaded[" + i + "] = false;");
        }
        codewriter.write("}");
        codewriter.write("public boolean[] _getModifiedInfo()");
        codewriter.write("{");
        codewriter.write("	return _modified;");
        codewriter.write("}");
        codewriter.write("public void _clearModifiedInfo()");
        codewriter.write("{");
        for (int i = 0; i < numFields; i++) {
            codewriter.write("	_modified[" + i + "] = false;");
        }
        codewriter.write("}");

        // Clears the flags of every CMP field and of managed relations only; relations that are
        // not managed keep their modified flags. The index i + cmFields.size() assumes each CMP
        // field used exactly one number.
        codewriter.write("public void _postCreation()");
        codewriter.write("{");

        for (int i = 0; i < cmFields.size(); i++) {
            codewriter.write("	_modified[" + i + "] = false;");
        }

        for (int i = 0; i < bSchema.relations.size(); i++) {
            RelationshipRolePair relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
            if (relation.isManagedRelationType()) {
                codewriter.write("	_modified[" + (i + cmFields.size()) + "] = false;");
            }
        }
        codewriter.write("}");

        // Resets CMP fields to type defaults, gives collection relations a fresh RelationSet and
        // single relations null, then marks every load slot loaded, so a freshly initialized
        // instance never triggers cmEJBPostLoad.
        codewriter.write("public void _initFields()");
        codewriter.write("{");
        for (int i = 0; i < cmFields.size(); i++) {
            if (fields[i] != null)
                codewriter.write("	" + fields[i] + " = " + getInitialValueString(fieldTypes[i]) + ";");
        }

        for (int i = 0; i < bSchema.relations.size(); i++) {
            RelationshipRolePair relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
            if (relation.isMultipleRelationType()) {
                codewriter
                        .write("	"
                                + fields[cmFields.size() + i]
                                + " = new jeus.ejb.schema.cmp20.RelationSet(null, _cmEntityContainer,"
                                + (cmFields.size() + i) + ", _ejbLocalObject," + (generator.getModuleName().hashCode() + relation
                                .getTargetEJBName().hashCode()) + ");");
            } else {
                codewriter.write("	" + fields[cmFields.size() + i] + " = null;");
            }
        }

        for (int i = 0; i < loadedIndex; i++) {
            codewriter.write("	_loaded[" + i + "] = true;");
        }
        
        codewriter.write("}");

        codewriter.TabOut();
        codewriter.write("}");
        
        codewriter.close();
    }

    /**
     * Emits a guard that loads the given load slot through the container the first time a field is
     * read, unless the field has been modified. For example, arguments 3 and 0 check _modified[3]
     * and _loaded[0], call cmEJBPostLoad(this,0), then set _loaded[0].
     */
    private void writePostLoadBlock(CodeWriter codewriter, int modifiedIndex, int loadedIndex) throws IOException {
        codewriter.write("if(!_modified[" + modifiedIndex + "] && !_loaded[" + loadedIndex + "])"); 
        codewriter.write("{");
        codewriter.write("	_cmEntityContainer.cmEJBPostLoad(this," + loadedIndex + ");");
        codewriter.write("	_loaded[" + loadedIndex + "] = true;");
        codewriter.write("}");
    }

    private void writeFieldDeclaration(CodeWriter codewriter, String fieldType, String fieldName) throws IOException {
        codewriter.write("public " + fieldType + " " + fieldName + ";");
        codewriter.write("");
    }

    /**
     * Takes the first getter with no parameters that has the given name. j reaching methods.length
     * means none exists, and the error names the field; otherwise the return type becomes the CMR
     * field type.
     */
    private String checkDeclarationOfGetter(Method[] methods, String getMethodName, ArrayList unUsedMethods,
            String fieldName) throws EJBSourceGeneratorException {
        int j = 0;
        for (j = 0; j < methods.length; j++) {
            if (methods[j].getName().equals(getMethodName) && methods[j].getParameterTypes().length == 0) {
                unUsedMethods.remove(methods[j]);
                break;
            }
        }
        if (j == methods.length) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7010, fieldName);
        }

        return StringUtil.getTypeDeclaration(methods[j].getReturnType());
    }

    /**
     * Accepts any method with one parameter and the given name, without checking the parameter
     * type, and removes it from the unused list.
     */
    private void checkDeclarationOfSetter(Method[] methods, String setMethodName, ArrayList unUsedMethods)
            throws EJBSourceGeneratorException {
        int k = 0;
        for (k = 0; k < methods.length; k++) {
            if (methods[k].getName().equals(setMethodName) && methods[k].getParameterTypes().length == 1) {
                unUsedMethods.remove(methods[k]);
                break;
            }
        }
        if (k == methods.length) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7014, setMethodName);
        }
    }

    /**
     * Only abstract methods count, so concrete getters and setters on the bean are never required
     * to match a field.
     */
    private ArrayList getAccessMethods(Method[] methods) throws Exception {
        ArrayList list = new ArrayList();

        for (int i = 0; i < methods.length; i++) {
            if (Modifier.isAbstract(methods[i].getModifiers())) {
                if (methods[i].getName().startsWith("get") || methods[i].getName().startsWith("set")) {
                    list.add(methods[i]);
                }
            }
        }
        return list;
    }

    /**
     * Primitives, their wrappers, String and BigDecimal count as by-value here, so the generated
     * accessors store and return them without copying.
     */
    private boolean isPrimitiveClass(Class cl) {
        if (cl.isPrimitive() || String.class.equals(cl) || Boolean.class.equals(cl) || Byte.class.equals(cl)
                || Character.class.equals(cl) || Short.class.equals(cl) || Integer.class.equals(cl)
                || Long.class.equals(cl) || Float.class.equals(cl) || Double.class.equals(cl)
                || BigDecimal.class.equals(cl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the unboxing method for a primitive select result; any type not listed falls through
     * to doubleValue.
     */
    private String getValueString(Class cl) {
        if (cl == boolean.class) {
            return "booleanValue";
        } else if (cl == byte.class) {
            return "byteValue";
        } else if (cl == char.class) {
            return "charValue";
        } else if (cl == short.class) {
            return "shortValue";
        } else if (cl == int.class) {
            return "intValue";
        } else if (cl == long.class) {
            return "longValue";
        } else if (cl == float.class) {
            return "floatValue";
        } else { // double.class
            return "doubleValue";
        }
    }

    /**
     * Gives the Java literal for a field's default value; for example, "int" gives "(int)0", and
     * reference types give "null".
     */
    private String getInitialValueString(String typeStr) {
        if (typeStr.equals("boolean")) {
            return "false";
        } else if (typeStr.equals("byte") || typeStr.equals("char") || typeStr.equals("short") || typeStr.equals("int")
                || typeStr.equals("long") || typeStr.equals("float") || typeStr.equals("double")) {
            return "(" + typeStr + ")0";
        } else {
            return "null";
        }
    }

    boolean enableInstantQL;

    public void setEnableInstantQL() {
        enableInstantQL = true;
    }

    /**
     * The first find-method entry that matches m decides; with none, the entity default from
     * postInitBeanInfo applies. findMethods must be non-null.
     */
    public boolean getIncludeUpdate(Method m) {
        for (int i = 0; i < findMethods.size(); i++) {
            FindMethodPair findMethod = (FindMethodPair) findMethods.get(i);
            if (BeanPair.matchMethod(findMethod, m)) {
                return findMethod.isIncludeUpdates();
            }
        }
        return defaultIncludeUpdate;
    }

    public String isDelayDatabaseInsertUntil() {
        return isDelayDatabaseInsertUntil;
    }

    /**
     * True only when the list holds exactly one entry and that entry's method name is "*".
     */
    public boolean isAllNMMethods() {
        if (nmMethods.size() != 1)
            return false;
        MethodParamType method = (MethodParamType) nmMethods.get(0);
        return method.getMethodName().equals("*");
    }

    /**
     * Returns the value stored by setSecurityPolicyID.
     */
    public String getPolicyID() {
        return moduleName;
    }

    public void setSecurityPolicyID(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String beanNameInDescriptor) {
        this.ejbName = beanNameInDescriptor;
    }

    public boolean isUseAccessControl() {
        return useAccessControl;
    }
    
    /**
     * IDs must arrive as 0, 1, 2 and so on, each equal to the current list size. For example,
     * after IDs 0 and 1, only 2 is accepted, and any other ID throws a RuntimeException.
     */
    public void putMethodField(String methodDeclaration, int methodID) {
        // method IDs must be registered in order
        if (methodID != methodDeclList.size()) {
            throw new RuntimeException("The methodID is wrong. Internal Exception!!");
        }
        methodDeclList.add(methodDeclaration);
    }

    /**
     * Parses the attribute name with TransactionInfo; the result is used as a fallback only when
     * it is zero or more.
     */
    public void setUnspecifiedTransactionType(String unspecifiedTransactionType) {
    	this.unspecifiedTransactionType = TransactionInfo.getTransactionType(unspecifiedTransactionType);
    }
    
    /**
     * The first entry whose name matches decides the result, and later entries with the same name
     * are not consulted. An entry without parameters matches every overload. Otherwise, the count
     * must match and each name must equal Class.getName, for example "java.lang.String", "int" or
     * "[I" for an int array.
     */
    public boolean isNonModifyingMethod(Method m) {
    	for(int i = 0; i < nmMethods.size(); i++) {
    		MethodParamType methodParamType = (MethodParamType) nmMethods.get(i);
    		if (m.getName().equals(methodParamType.getMethodName())) {
    			MethodParamsType params = methodParamType.getMethodParams();
    			if (params == null)
    				return true;
    			else {
    				List<String> paramList = params.getMethodParam();
    				Class[] paramClasses = m.getParameterTypes();
    				
    				if (paramClasses.length != paramList.size())
    					return false;
    				for (int j = 0; j < paramList.size(); j++) {
    					String paramTypeName = paramList.get(j);
    					if(!paramTypeName.equals(paramClasses[j].getName()))
    					{
    						return false;
    					}
    				}
    				return true;
    			}
    		}
    	}
    	return false;
    }
}
