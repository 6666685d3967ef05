package jeus.ejb.schema;

import jeus.ejb.schema.cmp11.SchemaHandlerFactoryForCMP11;
import jeus.ejb.schema.cmp20.SchemaHandlerFactoryForCMP20;

/**
 * <code>AbstractSchemaHandlerFactory</code> is an abstract (super) class for concrete factories (such as SchemaHandlerFactoryForCMP20, etc.)
 * It has some methods to manufacture concrete factories and product objects.
 *
 */
public abstract class AbstractSchemaHandlerFactory {
    /**
     * Both factories are created once when the class loads and shared by every caller, so concrete
     * factories must hold no per-module state.
     */
    private static final AbstractSchemaHandlerFactory cmp20Factory = new SchemaHandlerFactoryForCMP20();
    private static final AbstractSchemaHandlerFactory cmp11Factory = new SchemaHandlerFactoryForCMP11();

    public abstract EJBCreator createEJBCreator();

    public abstract CMPFieldRW createCMPFieldRW();

    /**
     * Factory manufacturing factories.
     * @param cmpVersion CMP version number (1 or 2)
     * @return The concrete factory object
     */
    public static AbstractSchemaHandlerFactory createSchemaHandlerFactory(int cmpVersion) {
        // Any version above 1 selects the CMP 2.0 factory; 1, 0 and negative values all fall back
        // to the CMP 1.1 factory.
        return cmpVersion > 1 ? cmp20Factory : cmp11Factory;
    }

    public abstract EJBLoader createEJBLoader();

    public abstract EJBStorer createEJBStorer();

    public abstract EJBTableCreator createEJBTableCreator();

    public abstract EJBTableRemover createEJBTableRemover();

    public abstract EJBRemover createEJBRemover();

    public abstract EJBFinder createEJBFinder();

    public abstract EJBCacher createEJBCacher();

    public abstract EJBTableChecker createEJBTableChecker();
}
