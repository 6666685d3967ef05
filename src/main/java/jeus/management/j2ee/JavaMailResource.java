/*
 * Publishes one mail session entry from the server configuration as a managed JMX object. The
 * static factories wrap the given descriptor in a new instance and register it under the
 * JavaMailResource type with the inherited parent key map. The permission name is built from the
 * parent's permission name, and getProperty renders the descriptor's properties as plain text.
 */
package jeus.management.j2ee;

import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;

public class JavaMailResource extends J2EEResource implements
		JavaMailResourceMBean {
	public static J2EEManagedObject createMBean(
			String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		// The target must be a MailSessionDescriptor, because the constructor casts it. A name
		// that is already registered surfaces as InstanceAlreadyExistsException.
		JavaMailResource mailmbean = new JavaMailResource(parent, target);
		return mailmbean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}

	@Override
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent =
				ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// The type and myNameString are joined exactly as given, after a dot that follows the
		// parent's permission name.
		return parent.getPermissionName() + "." + J2EE_TYPE + myNameString;
	}

	public static J2EEManagedObject reCreateMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JavaMailResource mailmbean = new JavaMailResource(parent, target);
		return mailmbean.reCreateMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	MailSessionDescriptor target = null;

	/**
	 * MBean 생성자<p>
	 * 
	 * @param   parent ObjectName 자신의 <code>parent</code>.
	 * @param   _target Object target
	 */
	public JavaMailResource(ObjectName parent, Object _target) {
		super(parent);
		// A target of any other type fails this cast with ClassCastException.
		target = (MailSessionDescriptor) _target;
	}
	
	/**
	 * 서버 설정파일에서의 메일 세션 속성(properties)정보를 읽어
	 * "key=value" 형태로 만들고 "\n"으로 각각 구분한다.<p>
	 * 
	 * @return String 설정 파일에 설정된 메일 세션(mail session) 정보
	 */
	@Override
	public String getProperty()	{		
		StringBuilder buffer = new StringBuilder();		
		Map<String, String> env = target.properties;
		// Example: properties {mail.host=smtp, mail.user=a} yield "mail.host=smtp\nmail.user=a\n",
		// in the map's iteration order. Every pair ends with a newline, and an empty map yields
		// "".
		for (Map.Entry<String, String> entry : env.entrySet()) {
			buffer.append(entry.getKey()).append("=").
				append(entry.getValue()).append("\n");	
		}
		
		return buffer.toString();
	}
}
