package jeus.ejb.metadata;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class wraps a business interface, which may be a generic type, and
 * figures out the meaning of the interface type variable.
 * </p>
 * <p>
 * If the given type is a plain class, it will be a pass-through; this class
 * will set the given type to the field. If the type is a parameterized type,
 * it will resolve the formal type arguments from actual type arguments, and
 * then set the resolved formal type arguments to the field. In any other case,
 * this class will throw a runtime exception.
 * </p>
 */
public class BusinessInterface {
    /**
     * The interface class.
     */
    private final Class<?> interfaceClass;

    /**
     * The map holds the formal type arguments (key) and the actual
     * type arguments (value).
     */
    private final Map<Type, Type> formalToActualTypeMap;

    /**
     * Constructs object with given parameter, actually the given parameter is a
     * business interface.
     *
     * @param bizInterface the business interface that needs to resolve generic
     *   type
     */
    public BusinessInterface(Type bizInterface) {
        assert bizInterface != null;

        // resolves the type as a class.
        this.interfaceClass = resolveTypeAsClass(bizInterface);

        // resolves type variables: this is where the actual work happens.
        this.formalToActualTypeMap = resolveBusinessInterface(bizInterface);

        assert interfaceClass != null;
        assert formalToActualTypeMap != null;
    }

    public Class getAsClassInstance() {
        return interfaceClass;
    }

    public String getName() {
        return interfaceClass.getName();
    }

    public int getModifiers() {
        return interfaceClass.getModifiers();
    }

    public boolean isAnnotationPresent(Class<? extends Annotation> annotationClass) {
        return interfaceClass.isAnnotationPresent(annotationClass);
    }

    @Override
    public String toString() {
        return interfaceClass.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BusinessInterface that = (BusinessInterface) o;

        // Equality and hash use only the class, so two parameterizations of one interface compare
        // equal.
        return this.interfaceClass.equals(that.interfaceClass);
    }

    @Override
    public int hashCode() {
        return interfaceClass.hashCode();
    }

    public Class<?>[] getActualParameterTypes(Method infMethod) {
        List<Class<?>> actualParamList = new ArrayList<Class<?>>();

        Type[] methodGenericParameterTypes = infMethod.getGenericParameterTypes();
        if (methodGenericParameterTypes != null && methodGenericParameterTypes.length > 0) {
            for (Type paramType : methodGenericParameterTypes) {

                // A parameter whose type is a type variable is looked up in the map; anything
                // else, including Foo<T>, misses and is resolved directly to its raw class.
                Type actualParamAsType = formalToActualTypeMap.get(paramType);

                if (actualParamAsType == null) {
                    actualParamList.add(resolveTypeAsClass(paramType));
                } else {
                    // The parameter is a generic type.
                    actualParamList.add(resolveTypeAsClass(actualParamAsType));
                }
            }
        }

        // A method with no parameters yields an empty array, never null.
        return actualParamList.toArray(new Class[actualParamList.size()]);
    }

    /**
     * Traverse reflection type and identify the actual type of generic type.
     *
     * @param interfaceType    interface type that need to build the formal type
     *   map
     * @return resolved formal type map
     */
    private Map<Type, Type> resolveBusinessInterface(Type interfaceType) {
        // Runs during construction after interfaceClass is set but before formalToActualTypeMap is
        // assigned, so resolveTypeAsClass here cannot resolve type variables.
        assert interfaceClass != null;

        Map<Type, Type> formalToActualTypeMap = new HashMap<Type, Type>();

        // collects the mappings of the super interfaces first
        Type[] genericInterfaces = resolveTypeAsClass(interfaceType).getGenericInterfaces();
        if (genericInterfaces != null && genericInterfaces.length > 0) {
            for (Type type : genericInterfaces) {
                formalToActualTypeMap.putAll(resolveBusinessInterface(type));
            }
        }

        if (interfaceType instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) interfaceType;
            Type rawType = pType.getRawType();

            TypeVariable<?>[] typeParameters = ((Class<?>) rawType).getTypeParameters();
            Type[] actualTypeArguments = pType.getActualTypeArguments();

            // Traverse the actual and formal fields and prepare the map.
            for (int i = 0; i < actualTypeArguments.length; i++) {
                // Pairs each formal type parameter with the actual argument in the same position,
                // e.g. T of Foo<T> with String in Foo<String>.
                formalToActualTypeMap.put(typeParameters[i], actualTypeArguments[i]);

                // Traverse the hierarchy for type resolution.
                List<Type> toBeSubstituted = new ArrayList<Type>();
                // Super-interface mappings collected earlier may point at this interface's own
                // type variable; those entries are found here so they resolve to the concrete
                // argument.
                for (Type keyType : formalToActualTypeMap.keySet()) {
                    Type valueType = formalToActualTypeMap.get(keyType);
                    if (valueType instanceof TypeVariable && valueType.equals(typeParameters[i])) {
                        toBeSubstituted.add(keyType);
                    }
                }

                // now actual substitution
                for (Type keyType : toBeSubstituted) {
                    formalToActualTypeMap.remove(keyType);
                    formalToActualTypeMap.put(keyType, actualTypeArguments[i]);
                }
            }
        }

        return formalToActualTypeMap;
    }

    /**
     * Resolves the type as a class type.
     *
     * @param anyType given type
     * @return the class representation of the given type
     */
    private Class<?> resolveTypeAsClass(Type anyType) {
        if (anyType instanceof Class<?>) {
            return (Class<?>)anyType;
        }

        if (anyType instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) anyType;
            return resolveTypeAsClass(pType.getRawType());
        }

        if (anyType instanceof GenericArrayType) {
            GenericArrayType arrayType = (GenericArrayType)anyType;
            // Java has no direct class for a generic array, so a zero-length array of the resolved
            // component is built to obtain its class, e.g. T[] with T=String gives String[].class.
            return Array.newInstance(resolveTypeAsClass(arrayType.getGenericComponentType()), 0).getClass();
        }

        if (anyType instanceof TypeVariable) {
            // A type variable is looked up in the map; if it is not there, it resolves to its
            // first bound, as erasure does.
            Type actualType = formalToActualTypeMap.get(anyType);
            if (actualType == null) {
                actualType = ((TypeVariable<?>) anyType).getBounds()[0];
            }
            return resolveTypeAsClass(actualType);
        }

        // Wildcard types and other Type kinds are rejected.
        throw new RuntimeException("Unknown type : "+ anyType + ", " + anyType.getClass());
    }

    /**
     * Unlike resolveTypeAsClass, this accepts only a class or a parameterized type and never
     * consults a type map.
     */
    public static Class resolveInterfaceClass(Type interfaceType) {
        if (interfaceType instanceof Class<?>) {
            return (Class<?>) interfaceType;
        } else if (interfaceType instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) interfaceType;
            return (Class<?>) pType.getRawType();
        }

        throw new RuntimeException("Unknown interface type: " + interfaceType + ", " + interfaceType.getClass());
    }
}
