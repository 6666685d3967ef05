package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for assembly-descriptorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assembly-descriptorType", propOrder = {
    "securityRole",
    "methodPermission",
    "containerTransaction",
    "excludeList"
})
public class AssemblyDescriptorType
    implements Serializable
{

    // propOrder fixes the output order: security roles, method permissions, container
    // transactions, then the exclude list. Keep it in step with the field names.
    @XmlElement(name = "security-role")
    protected java.util.List<SecurityRoleType> securityRole;
    @XmlElement(name = "method-permission")
    protected java.util.List<MethodPermissionType> methodPermission;
    @XmlElement(name = "container-transaction")
    protected java.util.List<ContainerTransactionType> containerTransaction;
    @XmlElement(name = "exclude-list")
    protected ExcludeListType excludeList;

    public java.util.List<SecurityRoleType> getSecurityRole() {
        if (securityRole == null) {
            securityRole = new java.util.ArrayList<SecurityRoleType>();
        }
        return this.securityRole;
    }

    public java.util.List<MethodPermissionType> getMethodPermission() {
        if (methodPermission == null) {
            methodPermission = new java.util.ArrayList<MethodPermissionType>();
        }
        return this.methodPermission;
    }

    public java.util.List<ContainerTransactionType> getContainerTransaction() {
        if (containerTransaction == null) {
            containerTransaction = new java.util.ArrayList<ContainerTransactionType>();
        }
        return this.containerTransaction;
    }

    // Single-valued, unlike the other members. Returns null, not an empty object, when
    // exclude-list is absent.
    public ExcludeListType getExcludeList() {
        return excludeList;
    }
}
