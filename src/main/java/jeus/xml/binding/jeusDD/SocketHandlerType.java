package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for socket-handlerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "socket-handlerType", propOrder = {})
public class SocketHandlerType extends CommonHandlerType implements Serializable {

    // All state lives in CommonHandlerType. This type adds no elements, hence the empty propOrder,
    // and it only delegates.
    public void fillDefault() throws JAXBException {
        super.fillDefault();
    }

    public void cleanDefault() {
        super.cleanDefault();
    }

    public SocketHandlerType cloneSocketHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SocketHandlerType instance;
        try {
            // A subclass must keep a no-argument constructor.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSocketHandlerType();
    }

    // Copying is left wholly to CommonHandlerType, since this type declares no fields of its own.
    public SocketHandlerType cloneType(SocketHandlerType instance) throws JAXBException {
        super.cloneType(instance);
        return instance;
    }

}
