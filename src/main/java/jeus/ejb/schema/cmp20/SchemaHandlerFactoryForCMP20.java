/*
 * Supplies the CMP 2.0 implementation of each schema handler type, so code working through an
 * AbstractSchemaHandlerFactory gets creator, loader, storer, finder, remover, cacher, field access
 * and table-handling objects for this schema. Each method builds a new instance on every call;
 * nothing is cached or shared.
 */
package jeus.ejb.schema.cmp20;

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

/**
 * Factory for the schema handlers of the 2.x schema of cmp.
 */

public class SchemaHandlerFactoryForCMP20 extends AbstractSchemaHandlerFactory {

  /**
   * Each factory method takes no arguments and has no state to consult, so its result depends only
   * on which method is called.
   */
  public EJBCreator createEJBCreator() {
    return new EJBCreatorForCMP20();
  }

  public CMPFieldRW createCMPFieldRW() {
    return new CMPFieldRWForCMP20();
  }

  public EJBLoader createEJBLoader() {
    return new EJBLoaderForCMP20();
  }

  public EJBStorer createEJBStorer() {
    return new EJBStorerForCMP20();
  }

  public EJBTableCreator createEJBTableCreator() {
    return new EJBTableCreatorForCMP20();
  }

  public EJBTableRemover createEJBTableRemover() {
    return new EJBTableRemoverForCMP20();
  }

  public EJBRemover createEJBRemover() {
    return new EJBRemoverForCMP20();
  }

  public EJBFinder createEJBFinder() {
    return new EJBFinderForCMP20();
  }

  public EJBCacher createEJBCacher() {
    return new EJBCacherForCMP20();
  }

  public EJBTableChecker createEJBTableChecker() {
    return new EJBTableCheckerForCMP20();
  }
}
