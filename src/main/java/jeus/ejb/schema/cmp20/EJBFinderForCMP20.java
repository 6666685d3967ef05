/*
 * Answers CMP 2.0 finder calls. initFinder builds the findByPrimaryKey SQL and compiles each
 * declared finder's EJB QL into a selector. The selector, method declaration and query text are
 * stored at the same position in three parallel lists. find sends primary-key lookups to an
 * existence check and every other finder to its selector by position. setContainer passes the
 * container on to the selectors that exist when it is called, so it should follow initFinder.
 */
package jeus.ejb.schema.cmp20;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.ObjectNotFoundException;

import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.schema.EJBFinder;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.util.MethodConvertor;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;

public class EJBFinderForCMP20 extends EJBFinder {
	private ArrayList ejbSelectors = new ArrayList();
	private ArrayList findMethodNames = new ArrayList();
	private ArrayList ejbQLs = new ArrayList();

	public Object find(Connection con, String methodName, Object[] args, boolean isLocal, boolean isLocalIntf,
			int fetchSize) throws Exception {
		// The match is on the name prefix, so any method whose name starts with findByPrimaryKey
		// takes this path and uses only args[0].
		if (methodName.startsWith("findByPrimaryKey")) {
			if (checkForPrimaryKeyExistence(args[0], con))
				return container.getEJBObjectOfInternal(args[0], isLocalIntf, isLocal);
			else
				throw new ObjectNotFoundException();
		} else {
			// methodName must be in the MethodConvertor declaration form stored by initFinder. A
			// name with no match gives -1, and get then throws.
			int idx = findMethodNames.indexOf(methodName);
			EJBSelector selector = (EJBSelector) ejbSelectors.get(idx);
			return selector.select(con, args, isLocal, isLocalIntf, fetchSize);
		}
	}

	public void initFinder(EJBSQLGenerator generator) throws EJBSQLGeneratorException, EJBDescriptorValidationException {
		writePreparedSelectSQL(generator);
		generator.sqlBuilder.addCommonWhereClause();
		// FOR UPDATE is added only when the bean requires write locking for find.
		if (generator.beanPair.isWriteLockingFindNeeded()) {
			generator.sqlBuilder.addForUpdate();
		}

		findByPrimaryKeySQL = generator.sqlBuilder.getSQL();

		for (int i = 0; i < generator.findMethods.size(); i++) {
			EJBQLHandler handler = new EJBQLHandler();
			Method m = findMethods[i];
			ejbQLs.add(generator.beanPair.getFindSQL(m));
			boolean returnType = generator.beanPair.isEJBQLReturnTypeRemote(m);

			// The return type is checked before any query is compiled, so an invalid finder stops
			// initialization before its selector is added.
			checkQLReturnType(generator, m);
			handler.generate(generator.mSchema, generator.beanPair.getBeanName(), m, (String) ejbQLs.get(i),
					returnType, generator.dbVendor);
			ejbSelectors.add(handler.ejbSelector);
			findMethodNames.add(MethodConvertor.getMethodDeclaration(m));
		}
	}

	public void setContainer(CMEntityContainer con) {
		for (int j = 0; j < ejbSelectors.size(); j++) {
			((EJBSelector) ejbSelectors.get(j)).setContainer(con);
		}
		container = con;
	}

	/**
	 * Single-object finders must return exactly the bean's own local or remote interface class.
	 * Any other EJB interface gives error 7151, and a non-EJB type gives 7152. Methods returning a
	 * Collection, and methods whose names do not start with find, skip the check.
	 */
	private void checkQLReturnType(EJBSQLGenerator generator, Method m) throws EJBSQLGeneratorException {
		Class returnClass = m.getReturnType();
		if (!Collection.class.isAssignableFrom(returnClass) && m.getName().startsWith("find")) {
			if (EJBLocalObject.class.isAssignableFrom(returnClass)) {
				if (!returnClass.getName().equals(generator.beanPair.getEJBLocalObjectClassName())) {
					throw new EJBSQLGeneratorException(JeusMessage_EJB11._7151);
				}
			} else if (EJBObject.class.isAssignableFrom(returnClass)) {
				if (!returnClass.getName().equals(generator.beanPair.getEJBObjectClassName())) {
					throw new EJBSQLGeneratorException(JeusMessage_EJB11._7151);
				}
			} else {
				throw new EJBSQLGeneratorException(JeusMessage_EJB11._7152);
			}
		}
	}

	/**
	 * Lists the primary-key SQL followed by one block per finder, built from the three parallel
	 * lists at the same index.
	 */
	public String toString() {
		StringBuffer temp = new StringBuffer("findByPrimaryKey : ").append(findByPrimaryKeySQL);
		for (int i = 0; i < ejbSelectors.size(); i++) {
			temp.append("\n\tMethod[" + i + "] : ").append(findMethodNames.get(i));
			temp.append("\n\tEJBQL[" + i + "] : ").append(((String) ejbQLs.get(i)).trim());
			temp.append("\n\tejbSelector[" + i + "] : ").append(ejbSelectors.get(i)).append("\n\n");
		}
		return temp.toString();
	}
}
