/*
 * Holds three optional Boolean switches for durable timers as a JAXB-bound bean, each of them
 * unset while it is null. fillDefault gives each unset switch its default (true for enable, false
 * for the other two) and records every switch it filled in _defaultFillMap. cleanDefault sets back
 * to null only the switches recorded that way, so the pair lets defaults be applied for use and
 * removed afterwards. strip prints the set switches as indented XML-like text. Cloning creates a
 * new instance through ObjectFactory, then copies the set values, the fill flags and the
 * JeusBinding data into it. Element ids, comments and DOM element creation go through the
 * per-instance JeusBinding.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "durable-timer-serviceType", propOrder = { "enableDurableTimers", "ignoreDurableTimersAtDeploy", "deleteDurableTimersAtUndeploy" })
public class DurableTimerServiceType implements java.io.Serializable, JeusBindingInterface
{
    // These defaultValue texts match the getDefault methods below, so a change to one needs the
    // same change to the other.
    @XmlElement(name = "enable-durable-timers", defaultValue = "true")
    protected Boolean enableDurableTimers;
    @XmlElement(name = "ignore-durable-timers-at-deploy", defaultValue = "false")
    protected Boolean ignoreDurableTimersAtDeploy;
    @XmlElement(name = "delete-durable-timers-at-undeploy", defaultValue = "false")
    protected Boolean deleteDurableTimersAtUndeploy;

    // Returns the boxed field, which is null when unset. A caller that unboxes it then gets a
    // NullPointerException, so check isSetEnableDurableTimers or call fillDefault first.
    public Boolean isEnableDurableTimers()
    {
        return enableDurableTimers;
    }

    public void setEnableDurableTimers(Boolean value)
    {
        enableDurableTimers = value;
    }

    public boolean isSetEnableDurableTimers()
    {
        return (enableDurableTimers != null);
    }

    public Boolean isIgnoreDurableTimersAtDeploy()
    {
        return ignoreDurableTimersAtDeploy;
    }

    public void setIgnoreDurableTimersAtDeploy(Boolean value)
    {
        ignoreDurableTimersAtDeploy = value;
    }

    public boolean isSetIgnoreDurableTimersAtDeploy()
    {
        return (ignoreDurableTimersAtDeploy != null);
    }

    public Boolean isDeleteDurableTimersAtUndeploy()
    {
        return deleteDurableTimersAtUndeploy;
    }

    public void setDeleteDurableTimersAtUndeploy(Boolean value)
    {
        deleteDurableTimersAtUndeploy = value;
    }

    public boolean isSetDeleteDurableTimersAtUndeploy()
    {
        return (deleteDurableTimersAtUndeploy != null);
    }

    // The map is static and shared by all instances. Keys are capitalized field names such as
    // "EnableDurableTimers", and the map is read only through _getElementId.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static
    {
        _elementIdMap.put("EnableDurableTimers", "253");
        _elementIdMap.put("IgnoreDurableTimersAtDeploy", "254");
        _elementIdMap.put("DeleteDurableTimersAtUndeploy", "255");
    }

    // These primitive defaults are boxed when fillDefault passes them to the Boolean setters.
    public boolean getDefaultEnableDurableTimers()
    {
        return true;
    }

    public boolean getDefaultIgnoreDurableTimersAtDeploy()
    {
        return false;
    }

    public boolean getDefaultDeleteDurableTimersAtUndeploy()
    {
        return false;
    }

    // Keys are element names, and a key is present only for a switch that fillDefault filled;
    // @XmlTransient keeps the map out of marshalling.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    // Each switch is checked on its own. Example: with only enable set to false, the call leaves
    // it false, sets the other two to false and stores flags for those two only.
    public void fillDefault() throws JAXBException
    {
        if (!isSetEnableDurableTimers())
        {
            setEnableDurableTimers(getDefaultEnableDurableTimers());
            _defaultFillMap.put("enable-durable-timers", Boolean.TRUE);
        }
        if (!isSetIgnoreDurableTimersAtDeploy())
        {
            setIgnoreDurableTimersAtDeploy(getDefaultIgnoreDurableTimersAtDeploy());
            _defaultFillMap.put("ignore-durable-timers-at-deploy", Boolean.TRUE);
        }
        if (!isSetDeleteDurableTimersAtUndeploy())
        {
            setDeleteDurableTimersAtUndeploy(getDefaultDeleteDurableTimersAtUndeploy());
            _defaultFillMap.put("delete-durable-timers-at-undeploy", Boolean.TRUE);
        }
    }

    // A switch is cleared only if it is flagged and still non-null. Later setter calls do not
    // remove the flag, so a value set after fillDefault is cleared as well. Continuing the
    // fillDefault example, enable stays false and the other two go back to null.
    public void cleanDefault()
    {
        if (_defaultFillMap.get("enable-durable-timers") != null && isSetEnableDurableTimers())
        {
            setEnableDurableTimers(null);
            _defaultFillMap.remove("enable-durable-timers");
        }
        if (_defaultFillMap.get("ignore-durable-timers-at-deploy") != null && isSetIgnoreDurableTimersAtDeploy())
        {
            setIgnoreDurableTimersAtDeploy(null);
            _defaultFillMap.remove("ignore-durable-timers-at-deploy");
        }
        if (_defaultFillMap.get("delete-durable-timers-at-undeploy") != null && isSetDeleteDurableTimersAtUndeploy())
        {
            setDeleteDurableTimersAtUndeploy(null);
            _defaultFillMap.remove("delete-durable-timers-at-undeploy");
        }
    }

    // Writes one line: a tab per level, then <name/> for a null value or <name>value</name>
    // otherwise, with the value written exactly as given.
    private void writeElement(int tabs, String name, String value, java.io.PrintStream out)
    {
        for (int i = 0; i < tabs; i++)
        {
            out.print("\t");
        }
        if (value == null)
        {
            out.println("<" + name + "/>");
        }
        else
        {
            out.println("<" + name + ">" + value + "</" + name + ">");
        }
    }

    private void beginElement(int tabs, String name, String value, java.io.PrintStream out)
    {
        for (int i = 0; i < tabs; i++)
        {
            out.print("\t");
        }
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out)
    {
        for (int i = 0; i < tabs; i++)
        {
            out.print("\t");
        }
        out.println("</" + name + ">");
    }

    // These overloads default the stream to System.err, and the element name to
    // "durable-timer-serviceType" at depth 0.
    public void strip()
    {
        strip(java.lang.System.err);
    }

    public void strip(String elementName, int tabs)
    {
        strip(elementName, tabs, java.lang.System.err);
    }

    public void strip(java.io.PrintStream out)
    {
        strip("durable-timer-serviceType", 0, out);
    }

    // Gives the same output as strip(out), but collected in memory and returned as a string
    // decoded with the platform default charset.
    public String strip2()
    {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("durable-timer-serviceType", 0, out);
        out.flush();
        return bout.toString();
    }

    // The post-increment puts the opening tag at the caller's depth and the children one level
    // deeper, and tabs - 1 restores the caller's depth for the closing tag. Example with tabs 1
    // and only enable set to true: a tab and "<name>", two tabs and
    // "<enable-durable-timers>true</enable-durable-timers>", then a tab and "</name>".
    public void strip(String elementName, int tabs, java.io.PrintStream out)
    {
        beginElement(tabs++, elementName, null, out);
        if (isSetEnableDurableTimers())
        {
            writeElement(tabs, "enable-durable-timers", "" + isEnableDurableTimers(), out);
        }
        if (isSetIgnoreDurableTimersAtDeploy())
        {
            writeElement(tabs, "ignore-durable-timers-at-deploy", "" + isIgnoreDurableTimersAtDeploy(), out);
        }
        if (isSetDeleteDurableTimersAtUndeploy())
        {
            writeElement(tabs, "delete-durable-timers-at-undeploy", "" + isDeleteDurableTimersAtUndeploy(), out);
        }
        endElement(tabs - 1, elementName, null, out);
    }

    // Only the exact class uses createDurableTimerServiceType directly; a subclass is made by
    // reflection. A failure to find or invoke the factory method is rethrown wrapped in a
    // RuntimeException. The values are copied by cloneType(instance).
    public DurableTimerServiceType cloneDurableTimerServiceType() throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        DurableTimerServiceType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.DurableTimerServiceType"))
            instance = objFact.createDurableTimerServiceType();
        else
        {
            // subclasses are created through the ObjectFactory method derived from their class name
            String methodName = "create" + getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens())
            {
                String token = stk.nextToken();
                // Each $-separated token loses its last four characters, so for a nested class
                // AType$BType the tokens "createAType" and "BType" give "createA" plus "B". A
                // token shorter than four characters makes substring throw
                // StringIndexOutOfBoundsException, which happens outside the try and is not
                // wrapped.
                methodName += token.substring(0, token.length() - 4);
            }
            try
            {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName, new Class[] {});
                instance = (DurableTimerServiceType) createMethod.invoke(objFact, new Object[] {});
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException
    {
        return cloneDurableTimerServiceType();
    }

    // Fill flags are copied first, so the copy's cleanDefault removes the same defaults. Set
    // values are assigned directly, and unset ones keep whatever the new instance holds. The
    // JeusBinding data goes through this object's JeusBinding.cloneType, with the copy's binding
    // as the argument.
    public DurableTimerServiceType cloneType(DurableTimerServiceType instance) throws JAXBException
    {
        @SuppressWarnings("unused")
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetEnableDurableTimers())
        {
            instance.setEnableDurableTimers(isEnableDurableTimers());
        }
        if (isSetIgnoreDurableTimersAtDeploy())
        {
            instance.setIgnoreDurableTimersAtDeploy(isIgnoreDurableTimersAtDeploy());
        }
        if (isSetDeleteDurableTimersAtUndeploy())
        {
            instance.setDeleteDurableTimersAtUndeploy(isDeleteDurableTimersAtUndeploy());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public java.util.HashMap getInfoMap()
    {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments()
    {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding()
    {
        return __jeusBinding;
    }

    protected String _getElementId(String elementName)
    {
        return (String) _elementIdMap.get(elementName);
    }

    // Returns "jeus-ejb-dd" for any version.
    public String getRootName(String version)
    {
        return "jeus-ejb-dd";
    }

    // The name goes through JavaNamer.convert before the lookup, and the result is null unless the
    // converted name equals a key such as "EnableDurableTimers".
    public String getElementId(String elementName)
    {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap bindingMap)
    {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Comparison and hashing both delegate to JeusBindingInterface helpers, so a change to one
    // should be matched in the other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
