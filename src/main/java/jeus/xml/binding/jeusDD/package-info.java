/**
 * Qualified form puts local child elements in the package namespace too. An unqualified child
 * element in a document will not bind.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package jeus.xml.binding.jeusDD;
