/**
 * Puts the package's JAXB-mapped types in the Java EE namespace, and every element they read or
 * write is qualified by that namespace.
 */
@XmlSchema(namespace = "http://xmlns.jcp.org/xml/ns/javaee", elementFormDefault = XmlNsForm.QUALIFIED)
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
