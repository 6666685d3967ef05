package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deployment-typeType.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <p/>
 * <pre>
 * &lt;simpleType name="deployment-typeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="EAR"/>
 *     &lt;enumeration value="COMPONENT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "deployment-typeType")
@XmlEnum
public enum DeploymentTypeType
{

	EAR,
	COMPONENT;

	/**
	 * The XML value is the constant name itself, for example "EAR".
	 */
	public String value()
	{
		return name();
	}

	/**
	 * This throws IllegalArgumentException for any string other than an exact constant name, and
	 * NullPointerException for null.
	 */
	public static DeploymentTypeType fromValue(String v)
	{
		return valueOf(v);
	}

}
