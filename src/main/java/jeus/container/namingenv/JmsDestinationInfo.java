package jeus.container.namingenv;

/**
 * This represent jms destination as DTO: the destination interface (javax.jms.Queue or
 * javax.jms.Topic), the name it is bound under in the environment and the JNDI name of the
 * destination it stands for.
 */
public class JmsDestinationInfo implements ResourceInfo {

    private String interfaceName;
    private String name;
    private String jndiName;

    /**
     * Nothing is checked here: any of the three may be null. The interface is kept as a class name
     * in text, not as a Class.
     */
    public JmsDestinationInfo(String interfaceName, String name, String jndiName) {
        this.interfaceName = interfaceName;
        this.name = name;
        this.jndiName = jndiName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getName() {
        return name;
    }

    public String getJndiName() {
        return jndiName;
    }
}
