package jeus.xml.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The order the schema of a document gives the child elements of each element, by local name.
 * <p>
 * It is read from a text table in UTF-8, one element a line: the element's name, '=', and the
 * names of its children in order, separated by commas or spaces. Empty lines and lines starting
 * with '#' are skipped. For example: {@code session-config = session-timeout, cookie-config}.
 */
public class ElementOrderTable
{
    private final Map<String, List<String>> orders = new HashMap<String, List<String>>();

    public static ElementOrderTable read(InputStream in) throws IOException
    {
        ElementOrderTable table = new ElementOrderTable();
        // The table is read as UTF-8 whatever the platform charset is. The stream belongs to the
        // caller and is not closed here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
            {
                continue;
            }
            int index = line.indexOf('=');
            // A value of 0 also rejects a line that starts with '='.
            if (index <= 0)
            {
                throw new IOException("no '=' in the order table line: " + line);
            }
            List<String> children = new ArrayList<String>();
            // A leading separator gives an empty first token, which the check below drops. A line
            // like "x =" gives x an empty order.
            for (String name : line.substring(index + 1).split("[,\\s]+"))
            {
                if (name.length() > 0)
                {
                    children.add(name);
                }
            }
            // When an element appears on two lines, the later line replaces the earlier one.
            table.orders.put(line.substring(0, index).trim(), children);
        }
        return table;
    }

    /**
     * Returns the ordered child names of the element, or null when the table does not order it.
     */
    public List<String> getChildOrder(String elementName)
    {
        return this.orders.get(elementName);
    }
}
