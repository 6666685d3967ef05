/*
 * Supplies the CMP 1.1 implementation for each schema handler role. Every create method returns a
 * new instance of the matching ForCMP11 class, so code that only knows
 * AbstractSchemaHandlerFactory gets a consistent 1.1 handler set from one object. The factory
 * keeps no state of its own, so repeated calls never share a handler instance.
 */
package jeus.ejb.schema.cmp11;

import jeus.ejb.schema.AbstractSchemaHandlerFactory;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.EJBCacher;
import jeus.ejb.schema.EJBCreator;
import jeus.ejb.schema.EJBFinder;
import jeus.ejb.schema.EJBLoader;
import jeus.ejb.schema.EJBRemover;
import jeus.ejb.schema.EJBStorer;
import jeus.ejb.schema.EJBTableChecker;
import jeus.ejb.schema.EJBTableCreator;
import jeus.ejb.schema.EJBTableRemover;

public class SchemaHandlerFactoryForCMP11 extends AbstractSchemaHandlerFactory {
	public EJBCreator createEJBCreator() {
		return new EJBCreatorForCMP11();
	}

	public CMPFieldRW createCMPFieldRW() {
		return new CMPFieldRWForCMP11();
	}

	public EJBLoader createEJBLoader() {
		return new EJBLoaderForCMP11();
	}

	public EJBStorer createEJBStorer() {
		return new EJBStorerForCMP11();
	}

	public EJBTableCreator createEJBTableCreator() {
		return new EJBTableCreatorForCMP11();
	}

	public EJBTableRemover createEJBTableRemover() {
		return new EJBTableRemoverForCMP11();
	}

	public EJBRemover createEJBRemover() {
		return new EJBRemoverForCMP11();
	}

	public EJBFinder createEJBFinder() {
		return new EJBFinderForCMP11();
	}

	public EJBCacher createEJBCacher() {
		return new EJBCacherForCMP11();
	}

	public EJBTableChecker createEJBTableChecker() {
		return new EJBTableCheckerForCMP11();
	}
}
