package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for job-listType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "job-listType", propOrder = {"job"})
public class JobListType implements Serializable, JeusBindingInterface {

    // No @XmlElement, so each entry is read and written as a job element, named after the field.
    protected List<JobType> job;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the job property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JobType> getJob() {
        if (job == null) {
            job = new ArrayList<JobType>();
        }
        return this.job;
    }

    public boolean isSetJob() {
        // Empty counts as unset, the same as a list that was never created.
        return ((this.job != null) && (!this.job.isEmpty()));
    }

    public void unsetJob() {
        this.job = null;
    }

    public void fillDefault() throws JAXBException {
        // Each job fills its own defaults, such as count; the isSet test avoids creating an empty
        // list.
        if (isSetJob()) {
            for (JobType item : getJob()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetJob()) {
            for (JobType item : getJob()) {
                item.cleanDefault();
            }
        }
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public JobListType cloneJobListType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JobListType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJobListType();
    }

    public JobListType cloneType(JobListType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Jobs are cloned one by one, so edits to a copied job do not reach this list. An empty
        // source list leaves the target list null on a fresh instance.
        if (isSetJob()) {
            List<JobType> dest = instance.getJob();
            for (JobType item : getJob()) {
                dest.add(item.cloneJobType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument; the root is always job-list.
    public String getRootName(String dummy) {
        return "job-list";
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

    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
