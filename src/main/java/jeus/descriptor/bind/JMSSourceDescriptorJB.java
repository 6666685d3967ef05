/*
 * Converts a JAXB JMS source element into a plain JMSSourceDescriptor rather than this subclass.
 * Each non-null scalar is copied, so absent elements keep the descriptor's defaults, and every
 * declared property becomes a ResourceConfigurationProperty.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import jeus.descriptor.extresource.JMSSourceDescriptor;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.xml.binding.jeusDD.JmsSourceType;
import jeus.xml.binding.jeusDD.TypePropertyType;

public class JMSSourceDescriptorJB extends JMSSourceDescriptor implements Serializable {
    public static JMSSourceDescriptor getJMSDescriptor(JmsSourceType jmsSource) {
        JMSSourceDescriptor jmsDes = new JMSSourceDescriptor();
        if (jmsSource.getVendor() != null)
            jmsDes.setVendor(jmsSource.getVendor().value());
        if (jmsSource.getFactoryClassName() != null)
            jmsDes.setFactoryClass(jmsSource.getFactoryClassName());
        if (jmsSource.getResourceType() != null)
            jmsDes.setResourceType(jmsSource.getResourceType().value());
        if (jmsSource.getExportName() != null)
            jmsDes.setExportName(jmsSource.getExportName());
        if (jmsSource.getQueue() != null)
            jmsDes.setQueue(jmsSource.getQueue());
        if (jmsSource.getQueueManager() != null)
            jmsDes.setQmanager(jmsSource.getQueueManager());
        if (jmsSource.getTopic() != null)
            jmsDes.setTopic(jmsSource.getTopic());

        // Properties go into a raw Vector in declaration order and, unlike the database path,
        // duplicates are all kept; the list is assigned directly to the descriptor's properties
        // field.
        Vector newProperty = new Vector();
        List pList = jmsSource.getProperty();
        for (int i = 0; i < pList.size(); i++) {
            TypePropertyType prop = (TypePropertyType) pList.get(i);
            ResourceConfigurationProperty citem = new ResourceConfigurationProperty();
            citem.setName(prop.getName());
            citem.setValue(prop.getValue());
            citem.setType(prop.getType());

            newProperty.add(citem);
        }
        jmsDes.properties = newProperty;

        return jmsDes;
    }
}
