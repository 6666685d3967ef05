/*
 * A fixed set of engine kinds, each with a name and a byte opcode. Every constructor call
 * registers its instance in allTypes under its name, except for the NONE opcode. Creating the
 * static constants therefore fills the registry when the class is initialized, with web, ejb and
 * jms, but never "N/A". valueOf looks a type up by exact name. getEngineType scans the registered
 * types by opcode and falls back to NONE. Equality compares names only, ignoring case.
 */
package jeus.server.identity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JeusEngineType implements Serializable {
    static final long serialVersionUID = -828511127063722290L;

    /**
     * This field must be declared above the constants, because their constructors write to it
     * during static initialization and would otherwise find it null.
     */
    private static final Map<String, JeusEngineType> allTypes = new HashMap<String, JeusEngineType>();

    public static final byte SERVLET_OP_CODE = 0;
    public static final byte EJB_OP_CODE     = 1;
    public static final byte JMS_OP_CODE     = 2;

    public static final byte   NONE_OP_CODE = -1;
    public static final JeusEngineType SERVLET     = new JeusEngineType("web", SERVLET_OP_CODE);
    public static final JeusEngineType EJB         = new JeusEngineType("ejb",     EJB_OP_CODE);
    public static final JeusEngineType JMS         = new JeusEngineType("jms",     JMS_OP_CODE);
    public static final JeusEngineType NONE     = new JeusEngineType("N/A", NONE_OP_CODE);

    /**
     * @param componentName : "web", "ejb" and "jms" only.
     */
    public static JeusEngineType valueOf(String componentName) {
		// Returns null for any unregistered name, including "N/A", because NONE is never put in
		// the map.
		return allTypes.get(componentName);
	}

    /**
     * Hands out the registry map itself, not a copy.
     */
    public static Map<String, JeusEngineType> getAllTypes() {
        return allTypes;
    }

    private String name;
    private byte opCode;

    private JeusEngineType(String name, byte opCode) {
        this.name = name;
        this.opCode = opCode;
        if (opCode != NONE_OP_CODE) {
            allTypes.put(name, this);
        }
    }

    public String getName(){
        return name;
    }

    public byte getOpcode() {
        return opCode;
    }

    public String toString() {
        return getName();
    }

    /**
     * Example: opcode 1 returns EJB, while opcode 5 or -1 matches no registered type and returns
     * NONE.
     */
    public static JeusEngineType getEngineType(byte opCode) {
        for (JeusEngineType type : allTypes.values()) {
            if (type.getOpcode() == opCode) {
                return type;
            }
        }
        return NONE;
    }

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		JeusEngineType engineType = (JeusEngineType) o;

		if (!name.equalsIgnoreCase(engineType.name)) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		return name.hashCode();
	}
}
