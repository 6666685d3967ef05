/*
 * Holds a simple environment entry whose type is kept boxed, such as `Integer` rather than `int`.
 * `getBindingObject` prefers a value given in the runtime descriptor's `env` elements, then the
 * stored value, then a link to `lookupName` or `mappedName`, and otherwise null. A mapped value is
 * stored, so `getBoundObject` later returns it directly. Without a stored value, `getBoundObject`
 * looks up the export name and falls back to `defaultValue`. `ResourceRef` hands resolution to
 * this class when one is attached.
 */
package jeus.container.namingenv;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import jeus.deploy.InvalidDescriptorException;
import jeus.util.StringUtil;
import jeus.xml.binding.jeusDD.EnvType;

public class SimpleEnvEntry extends EnvRef {
	protected Class type;
	protected Object value;
	/**
	 * Used only by `getBoundObject`, when no value is stored and the lookup yields nothing or
	 * fails.
	 */
	protected Object defaultValue;
	
	
	public SimpleEnvEntry(String name) {
		super(name);
	}

	public SimpleEnvEntry(String name, Class type, Object value) {
		super(name);
		this.type = box(type);
		this.value = value;
	}
	
	@Override
	public Object getBindingObject(EnvironmentContext context) throws EnvironmentException {
	
		Object mappedValue = getMappedValue(context.getEnvironmentMapping());
		
		if(mappedValue != null) {
			// Stored so that a later `getBoundObject` returns the mapped value without a lookup.
			value = mappedValue;
			return mappedValue;
		}
		else if(value != null) {
			return value;
		}
		else {
			// `lookupName` wins over `mappedName`, and the entry is bound as a `LinkRef` to that
			// name.
			if(!StringUtil.isNullOrEmpty(lookupName)) {
				return new LinkRef(lookupName);
			}
			else if(!StringUtil.isNullOrEmpty(mappedName)) {
				return new LinkRef(mappedName);
			}
			else {
				return null;
			}
		}
	}
	
	@Override
	public Object getBoundObject(InitialContext ctx) throws NamingException {
		if(this.value != null) {
			return this.value; 
		}
		else {
			try {
				String jndiName = getJndiExportName();
				Object value  = ctx.lookup(jndiName);
				if(value != null) {
					return value;
				}
				else if(this.defaultValue != null) {
					return this.defaultValue;
				}
				else {
					return value;
				}
			}
			catch(NamingException ex) {
				if(this.defaultValue != null) {
					return this.defaultValue;
				}
				else {
					return null;
				}
			}
		}
	}
	
	private Object getMappedValue(JndiEnvironmentMappingGroup context) throws EnvironmentException {
		
		// The first `env` element whose trimmed name matches decides. Its own `type` overrides
		// this entry's type, and an unparsable value becomes an `EnvironmentException`.
		List<EnvType> envList = context.getSimpleEnvMapping();
	
		if(envList != null) {
			
			for(EnvType envtype: envList) {
				try {
					String name = envtype.getName().trim();

					if(this.name.equals(name)) {
						Class type = this.type;

						if(envtype.isSetType()) {
							String typeName = envtype.getType().trim();
							type = EnvironmentDescriptorProcessor.getSimpleEnvType(typeName);
						}
						
						String valueText = envtype.getValue().trim();
						return EnvironmentDescriptorProcessor.getSimpleEnvValue(type, valueText);
					}
				}
				catch(InvalidDescriptorException e) {
					throw new EnvironmentException("Invalid value in <env> element of runtime DD", e);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Accepts primitives, `String`, the eight wrapper classes, `Class` and any enum type.
	 */
	public static boolean isSimpleEnvEntryType(Class type) {
		if(type.isPrimitive()) {
			return true;
		}
		return type == String.class || 
			type == Character.class || 
			type == Byte.class || 
			type == Short.class || 
			type == Integer.class || 
			type == Long.class || 
			type == Boolean.class || 
			type == Double.class || 
			type == Float.class ||
			type == Class.class ||
			type.isEnum()
		;
	}
	
	public Class getType() {
		return type;
	}
	
	@Override
	public void setType(Class type) {
		overrideType(type);
	}
		
	/**
	 * The first call stores the boxed type. Later, a primitive argument is replaced by the boxed
	 * current type, so for example `long` against `Integer` changes nothing. Any other type
	 * replaces the current one only when it is a subclass, and the resulting type is returned.
	 */
	public Class overrideType(Class type) {
		if(this.type == null) {
			this.type = box(type);
		}
		else {
			if(type.isPrimitive()) {
			  type = box(this.type);
			}
			if(! this.type.equals(type)) {
				// only narrow the type; incompatible types are ignored
				try {
					type.asSubclass(this.type);
					this.type = type;
				}
				catch(Exception e) {
				}
			}
		}
		
		return this.type;
	}
	
	public Object getValue() {
		return value;
	}
	
	public Object setValue(Object value) {
		this.value = value;
		return value;
	}
	
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	@Override
	public String toString() {
		return "simple-env-entry[" + name + ":" + type + ":" + value + "]";
	}
	
	/**
	 * Maps each primitive except `void` to its wrapper; `void` and non-primitive classes are
	 * returned unchanged.
	 */
	public static Class<?> box(Class c) {
        if (c.isPrimitive()) {
            if (c == int.class)
                return Integer.class;
            if (c == boolean.class)
                return Boolean.class;
            if (c == long.class)
                return Long.class;
            if (c == float.class)
                return Float.class;
            if (c == double.class)
                return Double.class;
            if (c == short.class)
                return Short.class;
            if (c == byte.class)
                return Byte.class;
            if (c == char.class)
                return Character.class;
        }
        return c;
    }
}
