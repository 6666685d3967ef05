package jeus.xml.util;

import jeus.util.properties.JeusBootstrapPropertyValues;

/**
 * Factory for {@link IXPathAPI} objects
 * 
 * @see IXPathAPI
 */
public class XPathAPIFactory
{

	/**
	 * Instantiate a XPath API Object
	 * 
	 * @return {@link IXPathAPI} API Object
	 */
	public static IXPathAPI createXPathAPI()
	{
		// The version is compared as a float, so 1.4 and any later version choose the cached
		// implementation.
		if (JeusBootstrapPropertyValues.JAVA_VERSION >= 1.4f)
		{
			return new CachedXPathAPI();
		}
		else
		{
			return new DefaultXPathAPI();
		}
	}
}
