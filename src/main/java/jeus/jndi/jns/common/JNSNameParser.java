package jeus.jndi.jns.common;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses names of the naming service: slash-separated components, read left to right.
 */
public class JNSNameParser implements NameParser {

    /**
     * Shared by all parsers and never changed after the static block.
     */
    private static final Properties syntax = new Properties();

    static {
        syntax.put("jndi.syntax.direction", "left_to_right");
        syntax.put("jndi.syntax.separator", "/");
        // Components compare case-sensitively.
        syntax.put("jndi.syntax.ignorecase", "false");
        syntax.put("jndi.syntax.escape", "\\");
        // Quotes and the backslash let a component hold a slash, so a/'b/c' has two components.
        syntax.put("jndi.syntax.beginquote", "\"");
        syntax.put("jndi.syntax.beginquote2", "'");
    }

    public Name parse(String name) throws NamingException {
        return new CompoundName(name, syntax);
    }
}
