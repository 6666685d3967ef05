package jeus.xml.binding.util;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Keeps one JAXBContext per context path. A context is costly to build and safe to share between
 * threads, so every reader of the same binding packages uses the same one.
 */
public class JAXBContextFactory {

    private static final ConcurrentHashMap<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

    private JAXBContextFactory() {
    }

    /**
     * The context is built with the class loader that loaded the binding classes, so the
     * packages are found whatever the calling thread's context class loader is.
     */
    public static JAXBContext getContext(String contextPath) throws JAXBException {
        JAXBContext context = contexts.get(contextPath);
        // Two threads may both build a context for one path. putIfAbsent keeps the first one
        // stored, so all callers share a single instance and the other is dropped.
        if (context == null) {
            // When the build fails, nothing is cached, so the next call tries again.
            context = JAXBContext.newInstance(contextPath, JAXBContextFactory.class.getClassLoader());
            JAXBContext old = contexts.putIfAbsent(contextPath, context);
            if (old != null) {
                context = old;
            }
        }
        return context;
    }
}
