package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jeus.deploy.ValidationException;

/**
 * Receives callbacks from ClassAnnotationReader in a fixed order: class, fields, constructors,
 * methods, then processFinished.
 */
public interface AnnotationProcessor {
    /**
     * Signals that a new target class has been encountered.
     *
     * @param target
     */
    void initialize(Class target);

    /**
     * Signals that a target class <code>cls</code> is scanned.
     *
     * @see ClassAnnotationReader
     */
    void processClass(Class cls) throws ValidationException;

    /**
     * Signals that a field <code>f</code> is scanning annotations.
     *
     * @param f
     */
    void processField(Field f) throws ValidationException;

    /**
     * Signals that a constructor <code>s</code> is scanning annotations.
     *
     * @param s
     */
    void processConstructor(Constructor s) throws ValidationException;

    /**
     * Signals that a method <code>m</code> is scanning annotations.
     *
     * @param m
     */
    void processMethod(Method m) throws ValidationException;

    /**
     * Signals that scanning of the target(100% completion not guaranteed) is finished.
     *
     */
    void processFinished() throws ValidationException;
}
