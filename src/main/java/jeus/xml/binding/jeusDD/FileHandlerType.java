package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for file-handlerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-handlerType", propOrder = {"append", "bufferSize", "enableRotation", "fileName", "rotationDir", "validDay", "validHour", "validSize", "rotationCount"})
public class FileHandlerType extends CommonHandlerType implements Serializable {

    // Each defaultValue here must match the matching getDefault method below. fillDefault uses the
    // method, while the annotation only documents the schema default.
    @XmlElement(defaultValue = "true")
    protected Boolean append;
    // 20480 is 20 × 1024.
    @XmlElement(name = "buffer-size", defaultValue = "20480")
    protected Integer bufferSize;
    @XmlElement(name = "enable-rotation", defaultValue = "false")
    protected Boolean enableRotation;
    @XmlElement(name = "file-name")
    protected String fileName;
    @XmlElement(name = "rotation-dir")
    protected String rotationDir;
    @XmlElement(name = "valid-day", defaultValue = "1")
    protected Integer validDay;
    // valid-hour, valid-size, rotation-count, file-name and rotation-dir have no default, so they
    // stay null after fillDefault.
    @XmlElement(name = "valid-hour")
    protected Integer validHour;
    @XmlElement(name = "valid-size")
    protected Integer validSize;
    @XmlElement(name = "rotation-count")
    protected Integer rotationCount;

    public Boolean isAppend() {
        return append;
    }

    public void setAppend(Boolean value) {
        this.append = value;
    }

    public boolean isSetAppend() {
        return (this.append != null);
    }

    public Integer getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(Integer value) {
        this.bufferSize = value;
    }

    public boolean isSetBufferSize() {
        return (this.bufferSize != null);
    }

    public Boolean isEnableRotation() {
        return enableRotation;
    }

    public void setEnableRotation(Boolean value) {
        this.enableRotation = value;
    }

    public boolean isSetEnableRotation() {
        return (this.enableRotation != null);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public boolean isSetFileName() {
        return (this.fileName != null);
    }

    public String getRotationDir() {
        return rotationDir;
    }

    public void setRotationDir(String value) {
        this.rotationDir = value;
    }

    public boolean isSetRotationDir() {
        return (this.rotationDir != null);
    }

    public Integer getValidDay() {
        return validDay;
    }

    public void setValidDay(Integer value) {
        this.validDay = value;
    }

    public boolean isSetValidDay() {
        return (this.validDay != null);
    }

    public Integer getValidHour() {
        return validHour;
    }

    public void setValidHour(Integer value) {
        this.validHour = value;
    }

    public boolean isSetValidHour() {
        return (this.validHour != null);
    }

    public Integer getValidSize() {
        return validSize;
    }

    public void setValidSize(Integer value) {
        this.validSize = value;
    }

    public boolean isSetValidSize() {
        return (this.validSize != null);
    }

    public Integer getRotationCount() {
        return rotationCount;
    }

    public void setRotationCount(Integer value) {
        this.rotationCount = value;
    }

    public boolean isSetRotationCount() {
        return (this.rotationCount != null);
    }

    public Boolean getDefaultAppend() {
        return Boolean.valueOf(true);
    }

    public Integer getDefaultBufferSize() {
        return Integer.valueOf(20480);
    }

    public Boolean getDefaultEnableRotation() {
        return Boolean.valueOf(false);
    }

    public Integer getDefaultValidDay() {
        return Integer.valueOf(1);
    }

    // The inherited fields are filled first. Only fields that are null are given defaults, and
    // each one is recorded under its XML element name so cleanDefault can find it.
    public void fillDefault() throws JAXBException {
        super.fillDefault();
        if (!isSetAppend()) {
            setAppend(getDefaultAppend());
            _defaultFillMap.put("append", Boolean.TRUE);
        }
        if (!isSetBufferSize()) {
            setBufferSize(getDefaultBufferSize());
            _defaultFillMap.put("buffer-size", Boolean.TRUE);
        }
        if (!isSetEnableRotation()) {
            setEnableRotation(getDefaultEnableRotation());
            _defaultFillMap.put("enable-rotation", Boolean.TRUE);
        }
        if (!isSetValidDay()) {
            setValidDay(getDefaultValidDay());
            _defaultFillMap.put("valid-day", Boolean.TRUE);
        }
    }

    // The map entry, not the current value, decides what is cleared. A field still marked here is
    // reset to null even if it was set again after fillDefault.
    public void cleanDefault() {
        super.cleanDefault();
        if ((_defaultFillMap.get("append") != null) && isSetAppend()) {
            setAppend(null);
            _defaultFillMap.remove("append");
        }
        if ((_defaultFillMap.get("buffer-size") != null) && isSetBufferSize()) {
            setBufferSize(null);
            _defaultFillMap.remove("buffer-size");
        }
        if ((_defaultFillMap.get("enable-rotation") != null) && isSetEnableRotation()) {
            setEnableRotation(null);
            _defaultFillMap.remove("enable-rotation");
        }
        if ((_defaultFillMap.get("valid-day") != null) && isSetValidDay()) {
            setValidDay(null);
            _defaultFillMap.remove("valid-day");
        }
    }

    public FileHandlerType cloneFileHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        FileHandlerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneFileHandlerType();
    }

    // Inherited state is copied by the superclass call. This method copies neither _defaultFillMap
    // nor the binding state itself. Values are immutable wrappers and strings, so sharing
    // references is enough.
    public FileHandlerType cloneType(FileHandlerType instance) throws JAXBException {
        super.cloneType(instance);
        if (isSetAppend()) {
            instance.setAppend(isAppend());
        }
        if (isSetBufferSize()) {
            instance.setBufferSize(getBufferSize());
        }
        if (isSetEnableRotation()) {
            instance.setEnableRotation(isEnableRotation());
        }
        if (isSetFileName()) {
            instance.setFileName(getFileName());
        }
        if (isSetRotationDir()) {
            instance.setRotationDir(getRotationDir());
        }
        if (isSetValidDay()) {
            instance.setValidDay(getValidDay());
        }
        if (isSetValidHour()) {
            instance.setValidHour(getValidHour());
        }
        if (isSetValidSize()) {
            instance.setValidSize(getValidSize());
        }
        if (isSetRotationCount()) {
            instance.setRotationCount(getRotationCount());
        }
        return instance;
    }

}
