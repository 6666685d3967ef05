package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.deploy.ValidationException;
import jeus.util.ClassUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Client;

/**
 * ClassAnnotationReader is reading target class and compose class, fields,
 * methods that those has <b>annotation</b>.
 */
public class ClassAnnotationReader {
    /**
     * Class logging equipment
     */
    private static JeusLogger logger = JeusLogger.getLogger("jeus");

    /**
     * the target class to be scanned.
     */
    private Class cls;

    /**
     * Annotation processors
     */
    private List<AnnotationProcessor> processors;

    /**
     * Scan only static members(either field or method) flag.
     */
    private boolean staticMemberOnly;

    /**
     * Constructor which takes Class to be scanned.
     *
     * @param clazz class to be scanned
     */
    public ClassAnnotationReader(Class clazz) {
        this.cls = clazz;
        this.processors = new ArrayList<>();
    }

    /**
     * Set scanning only static members flag.
     *
     * @param flag
     */
    public void setStaticMemberOnly(boolean flag) {
        staticMemberOnly = flag;
    }

    /**
     * Adds an annotation processor.
     *
     * @param processor
     */
    public void addAnnotationProcessor(AnnotationProcessor processor) {
        processors.add(processor);
    }

    /**
     * Initialize.
     *
     * @param recursiveClassLevel true if processors are also initialized with the super classes of cls.
     */
    public void initialize(boolean recursiveClassLevel) {
        if (recursiveClassLevel) {
            // Walks from cls up the superclass chain and stops before Object, so every processor
            // sees each class from the most derived upward.
            for (Class aClass = cls; aClass != null && aClass != Object.class; aClass = aClass.getSuperclass()) {
                for (AnnotationProcessor proc : processors) {
                    proc.initialize(aClass);
                }
            }
        } else {
            for (AnnotationProcessor proc : processors) {
                proc.initialize(cls);
            }
        }
    }

    /**
     * Process Class.
     *
     * @param recursiveClassLevel true if the super classes of cls are also processed at class level.
     * @return list of classes where annotations have been processed
     * @throws ValidationException
     */
    public List<Class> process(boolean recursiveClassLevel) throws ValidationException {
        // The classes are collected as they are processed, so a class-loading failure later in the
        // scan still returns the classes reached before it.
        List<Class> classList = new ArrayList<>();
        try {
            /** class level process */
            if (recursiveClassLevel) {
                // Each superclass is recorded before its processors run, so a failing class still
                // appears in the returned list.
                for (Class aClass = cls; aClass != null && aClass != Object.class; aClass = aClass.getSuperclass()) {
                    classList.add(aClass);

                    for (AnnotationProcessor proc : processors) {
                        proc.processClass(aClass);
                    }
                }
            } else {
                classList.add(cls);
                for (AnnotationProcessor proc : processors) {
                    proc.processClass(cls);
                }
            }

            /** field level process */
            Field[] fields;
            if (staticMemberOnly) {
                // The field and method scans take cls with Object.class as the stop class and run
                // even when recursiveClassLevel is false.
                fields = ClassUtil.getAllStaticFields(cls, Object.class);
            } else {
                fields = ClassUtil.getAllDeclaredFields(cls, Object.class);
            }
            for (Field field : fields) {
                for (AnnotationProcessor proc : processors) {
                    proc.processField(field);
                }
            }

            /** constructor level process */
            List<Constructor> constructors = Collections.emptyList();
            for (Constructor constructor : constructors) {
                for (AnnotationProcessor proc : processors) {
                    proc.processConstructor(constructor);
                }
            }

            /** method level process */
            List<Method> methods;
            if (staticMemberOnly) {
                methods = ClassUtil.getAllStaticMethods(cls, Object.class);
            } else {
                methods = ClassUtil.getAllMethods(cls, Object.class);
            }
            for (Method method : methods) {
                for (AnnotationProcessor proc : processors) {
                    proc.processMethod(method);
                }
            }

            /** process finished */
            for (AnnotationProcessor proc : processors) {
                // This runs only when no earlier step threw, so a processor must not rely on it
                // for cleanup.
                proc.processFinished();
            }

            return classList;
        } catch (Throwable e) {
            // A missing class ends the scan with a log entry instead of an exception, and the
            // caller gets only the classes processed so far.
            if (e instanceof ClassNotFoundException || e instanceof NoClassDefFoundError) {
                if (logger.isLoggable(JeusMessage_Client._53_LEVEL)) {
                    logger.log(JeusMessage_Client._53_LEVEL, JeusMessage_Client._53, cls.getName(), e);
                }
                return classList;
            } else if (e instanceof ValidationException) {
                throw (ValidationException) e;
            } else if (e instanceof Error) {
                throw (Error) e;
            } else {
                // Checked exceptions other than ValidationException are wrapped, because the
                // method declares only ValidationException.
                throw new RuntimeException(e);
            }
        }
    }
}
