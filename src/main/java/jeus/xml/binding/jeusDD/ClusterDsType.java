package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for cluster-dsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cluster-dsType", propOrder = {"componentDataSources", "dataSourceId", "dataSourceSelector", "exportName", "isPreConn", "loadBalance", "onsSupport", "useFailback", "xaAffinity"})
public class ClusterDsType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "component-data-sources")
    protected ComponentDataSourcesType componentDataSources;
    @XmlElement(name = "data-source-id")
    protected String dataSourceId;
    @XmlElement(name = "data-source-selector")
    protected String dataSourceSelector;
    @XmlElement(name = "export-name")
    protected String exportName;
    // JAXB applies defaultValue only to an element that is present but empty. An absent element
    // stays null until fillDefault sets it.
    @XmlElement(name = "is-pre-conn", defaultValue = "false")
    protected Boolean isPreConn;
    @XmlElement(name = "load-balance", defaultValue = "false")
    protected Boolean loadBalance;
    @XmlElement(name = "ons-support")
    protected OnsSupportType onsSupport;
    @XmlElement(name = "use-failback", defaultValue = "true")
    protected Boolean useFailback;
    // This element has no defaultValue annotation, yet fillDefault still sets it to false when it
    // is absent.
    @XmlElement(name = "xa-affinity")
    protected Boolean xaAffinity;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ComponentDataSourcesType getComponentDataSources() {
        return componentDataSources;
    }

    public void setComponentDataSources(ComponentDataSourcesType value) {
        this.componentDataSources = value;
    }

    public boolean isSetComponentDataSources() {
        return (this.componentDataSources != null);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public boolean isSetDataSourceId() {
        return (this.dataSourceId != null);
    }

    public String getDataSourceSelector() {
        return dataSourceSelector;
    }

    public void setDataSourceSelector(String value) {
        this.dataSourceSelector = value;
    }

    public boolean isSetDataSourceSelector() {
        return (this.dataSourceSelector != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public Boolean getIsPreConn() {
        return isPreConn;
    }

    public void setIsPreConn(Boolean value) {
        this.isPreConn = value;
    }

    public boolean isSetIsPreConn() {
        return (this.isPreConn != null);
    }

    public Boolean getLoadBalance() {
        return loadBalance;
    }

    public void setLoadBalance(Boolean value) {
        this.loadBalance = value;
    }

    public boolean isSetLoadBalance() {
        return (this.loadBalance != null);
    }

    public OnsSupportType getOnsSupport() {
        return onsSupport;
    }

    public void setOnsSupport(OnsSupportType value) {
        this.onsSupport = value;
    }

    public boolean isSetOnsSupport() {
        return (this.onsSupport != null);
    }

    public Boolean getUseFailback() {
        return useFailback;
    }

    public void setUseFailback(Boolean value) {
        this.useFailback = value;
    }

    public boolean isSetUseFailback() {
        return (this.useFailback != null);
    }

    public Boolean getXaAffinity() {
        return xaAffinity;
    }

    public void setXaAffinity(Boolean value) {
        this.xaAffinity = value;
    }

    public boolean isSetXaAffinity() {
        return (this.xaAffinity != null);
    }

    // These defaults must agree with the defaultValue annotations above: false, false, true, and
    // false for xa-affinity.
    public Boolean getDefaultIsPreConn() {
        return Boolean.valueOf(false);
    }

    public Boolean getDefaultLoadBalance() {
        return Boolean.valueOf(false);
    }

    public Boolean getDefaultUseFailback() {
        return Boolean.valueOf(true);
    }

    public Boolean getDefaultXaAffinity() {
        return Boolean.valueOf(false);
    }

    // This fills each unset flag with its default and records its element name for cleanDefault. A
    // flag set explicitly, even to the default value, is not recorded, so it survives
    // cleanDefault. Set children fill their own defaults, and absent ones are not created.
    public void fillDefault() throws JAXBException {
        if (isSetComponentDataSources()) {
            getComponentDataSources().fillDefault();
        }
        if (!isSetIsPreConn()) {
            setIsPreConn(getDefaultIsPreConn());
            _defaultFillMap.put("is-pre-conn", Boolean.TRUE);
        }
        if (!isSetLoadBalance()) {
            setLoadBalance(getDefaultLoadBalance());
            _defaultFillMap.put("load-balance", Boolean.TRUE);
        }
        if (isSetOnsSupport()) {
            getOnsSupport().fillDefault();
        }
        if (!isSetUseFailback()) {
            setUseFailback(getDefaultUseFailback());
            _defaultFillMap.put("use-failback", Boolean.TRUE);
        }
        if (!isSetXaAffinity()) {
            setXaAffinity(getDefaultXaAffinity());
            _defaultFillMap.put("xa-affinity", Boolean.TRUE);
        }
    }

    // This undoes fillDefault: a flag is cleared only if it is recorded as filled and still set.
    // The record decides, not the value, so a filled flag that was changed later is still cleared.
    public void cleanDefault() {
        if (isSetComponentDataSources()) {
            getComponentDataSources().cleanDefault();
        }
        // The record entry is removed along with the value, so a second call does nothing.
        if ((_defaultFillMap.get("is-pre-conn") != null) && isSetIsPreConn()) {
            setIsPreConn(null);
            _defaultFillMap.remove("is-pre-conn");
        }
        if ((_defaultFillMap.get("load-balance") != null) && isSetLoadBalance()) {
            setLoadBalance(null);
            _defaultFillMap.remove("load-balance");
        }
        if (isSetOnsSupport()) {
            getOnsSupport().cleanDefault();
        }
        if ((_defaultFillMap.get("use-failback") != null) && isSetUseFailback()) {
            setUseFailback(null);
            _defaultFillMap.remove("use-failback");
        }
        if ((_defaultFillMap.get("xa-affinity") != null) && isSetXaAffinity()) {
            setXaAffinity(null);
            _defaultFillMap.remove("xa-affinity");
        }
    }

    public ClusterDsType cloneClusterDsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClusterDsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClusterDsType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        try {
            return cloneClusterDsType();
        } catch (JAXBException e) {
            // clone cannot declare JAXBException, so the exception is wrapped unchecked.
            throw new RuntimeException(e);
        }
    }

    // Nested types are deep-copied through their own clone methods. Strings and Booleans are
    // immutable and are shared.
    public ClusterDsType cloneType(ClusterDsType instance) throws JAXBException {
        // The fill record is copied so that the clone's cleanDefault strips the same defaulted
        // flags.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetComponentDataSources()) {
            instance.setComponentDataSources(getComponentDataSources().cloneComponentDataSourcesType());
        }
        if (isSetDataSourceId()) {
            instance.setDataSourceId(getDataSourceId());
        }
        if (isSetDataSourceSelector()) {
            instance.setDataSourceSelector(getDataSourceSelector());
        }
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetIsPreConn()) {
            instance.setIsPreConn(getIsPreConn());
        }
        if (isSetLoadBalance()) {
            instance.setLoadBalance(getLoadBalance());
        }
        if (isSetOnsSupport()) {
            // The clone gets its own copy, so filling or cleaning defaults on one tree leaves the
            // other alone.
            instance.setOnsSupport(getOnsSupport().cloneOnsSupportType());
        }
        if (isSetUseFailback()) {
            instance.setUseFailback(getUseFailback());
        }
        if (isSetXaAffinity()) {
            instance.setXaAffinity(getXaAffinity());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "cluster-ds";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality is by value through JeusBindingInterface. Keep equals and hashCode on the same
    // helper.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
