package jeus.server.config.util;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import jeus.util.server.config.ConfigurationChange;

/**
 * Text forms of configuration diffs, changes and binding objects for the debug log.
 */
public class LoggingUtil {

    public static String toString(String name, Map<?, ?> map) {
        // By default a line shows only the entry's value.
        return toString(name, map, new Transformer<Map.Entry<?, ?>, String>() {
            public String transform(Map.Entry<?, ?> source) {
                return String.valueOf(source.getValue());
            }
        });
    }

    /**
     * One line a map entry: the key, then what the transformer makes of the entry.
     */
    public static String toString(String name, Map<?, ?> map, Transformer<Map.Entry<?, ?>, String> transformer) {
        StringBuilder sb = new StringBuilder();
        // The header gives the name and entry count, as in "diffs (2)"; a null map gives 0 and no
        // lines.
        sb.append(name).append(" (").append(map == null ? 0 : map.size()).append(")\n");
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Each line reads "  key = value".
                sb.append("  ").append(entry.getKey()).append(" = ").append(transformer.transform(entry)).append('\n');
            }
        }
        return sb.toString();
    }

    public static String toString(ConfigurationChange change) {
        return change == null ? "null" : change.getDetails();
    }

    /**
     * The object as XML, under an element named after its class; its toString when it cannot be
     * marshalled.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static String toXmlString(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            Class clazz = object.getClass();
            String name = clazz.getSimpleName();
            // WaitFreeConnectionType gives the element name waitFreeConnection. A class named just
            // Type leaves an empty name, which fails below and falls back to toString.
            if (name.endsWith("Type")) {
                name = name.substring(0, name.length() - 4);
            }
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // The fragment setting leaves out the XML declaration.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            StringWriter writer = new StringWriter();
            // The JAXBElement wrapper supplies the element name, so classes without a root element
            // annotation can be marshalled too.
            marshaller.marshal(new JAXBElement(new QName(name), clazz, object), writer);
            return writer.toString();
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }
}
