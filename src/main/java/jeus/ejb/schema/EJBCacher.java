/*
 * Abstract base for loaders that fill the entity cache by running cachingSQL on a connection and
 * returning rows in a Vector. Subclasses build the SQL in initCacher, and setContainer stores the
 * container they read from.
 */
package jeus.ejb.schema;

import java.sql.Connection;
import java.util.Vector;

import jeus.ejb.container.CMEntityContainer;

public abstract class EJBCacher {
	
	protected CMPFieldRW[] cmFieldRWs;
	protected CMPFieldRW[] cmPkeyFieldRWs;
	
	protected String cachingSQL;
	
	protected CMEntityContainer container;
	protected boolean isPkeyField;
	protected Class pkeyClass;
	public ClassFieldRW[] pkeyClassFieldRWs;
		
	public abstract void initCacher(EJBSQLGenerator sqlGen) 
	throws EJBSQLGeneratorException;

	public abstract Vector cache(Connection con, int remaining) 
	throws Exception;


	public String toString() {
		return 
			"cachingSQL : " + cachingSQL;

	}
	
	public void setContainer(CMEntityContainer con) {
		container = con;
	}

	
	
}
