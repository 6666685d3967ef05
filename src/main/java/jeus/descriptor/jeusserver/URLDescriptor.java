/*
 * Pairs an export name with a URL as a serializable value. validate rejects a null or empty value
 * for either one, checking the name first, and toString shows only the export name.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

import jeus.descriptor.DomainDescriptorException;
import jeus.util.message.JeusMessage_Server;

public class URLDescriptor implements Serializable
{
	private static final long serialVersionUID = 1954230077415000923L;
	
	private String exportName;
	private String url;

	public void validate() throws DomainDescriptorException
	{
		// Only null and the empty string fail, so a value of a single space passes.
		if(exportName == null || exportName.equals(""))
			throw new DomainDescriptorException(JeusMessage_Server._335);
		if(url == null || url.equals(""))
			throw new DomainDescriptorException(JeusMessage_Server._336);
	}

	public String getExportName()
	{
		return exportName;
	}

	public void setExportName(String exportName)
	{
		this.exportName = exportName;
	}

	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}
    
    @Override
    public String toString()
    {
        return exportName;
    }
}
