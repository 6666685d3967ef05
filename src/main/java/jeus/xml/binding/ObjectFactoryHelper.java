package jeus.xml.binding;

/**
 * Hands out one shared object factory per binding package. The factories hold no state, so one
 * instance serves every caller.
 */
public class ObjectFactoryHelper {

    /**
     * Created once when the class loads and shared by all callers without locking.
     */
    private static final jeus.xml.binding.jeusDD.ObjectFactory jeusDDObjectFactory =
            new jeus.xml.binding.jeusDD.ObjectFactory();

    private static final jeus.xml.binding.j2ee.ObjectFactory j2eeObjectFactory =
            new jeus.xml.binding.j2ee.ObjectFactory();

    private ObjectFactoryHelper() {
    }

    public static jeus.xml.binding.jeusDD.ObjectFactory getJeusDDObjectFactory() {
        return jeusDDObjectFactory;
    }

    /**
     * Returns the same instance on every call.
     */
    public static jeus.xml.binding.j2ee.ObjectFactory getJ2EEObjectFactory() {
        return j2eeObjectFactory;
    }
}
