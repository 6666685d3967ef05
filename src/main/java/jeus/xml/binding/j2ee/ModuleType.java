package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for moduleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleType", propOrder = {
    "connector",
    "ejb",
    "java",
    "web"
})
public class ModuleType
    implements Serializable
{

    // Unlike most types here, this one has setters. Each field maps to the child element of the
    // same name. Marshalling writes them in propOrder order and skips null fields.
    protected PathType connector;
    protected PathType ejb;
    protected PathType java;
    protected WebType web;

    public PathType getConnector() {
        return connector;
    }

    public void setConnector(PathType value) {
        this.connector = value;
    }

    public PathType getEjb() {
        return ejb;
    }

    public void setEjb(PathType value) {
        this.ejb = value;
    }

    public PathType getJava() {
        return java;
    }

    public void setJava(PathType value) {
        this.java = value;
    }

    public WebType getWeb() {
        return web;
    }

    public void setWeb(WebType value) {
        this.web = value;
    }
}
