/*
 * Describes a request for a shared library by name, with optional specification and implementation
 * versions, an exact-match flag for each version, and whether an unresolved request must fail.
 * SharedLibraryManager reads these to choose a version.
 */
package jeus.service.library.shared;

import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;
import jeus.xml.binding.jeusDD.LibraryRefType;
import jeus.xml.binding.jeusDD.LibraryRefVersionType;

public class SharedLibraryRef extends LibraryRef
{
	public SharedLibraryRef(LibraryRefType r)
	{
		libraryName = r.getLibraryName();
		// Each flag taken from the descriptor is true only when the element is present and set to
		// true; an absent element means false.
		failOnError = r.isSetFailonError() && r.getFailonError(); 
		
		LibraryRefVersionType specVersion = r.getSpecificationVersion();
		if (specVersion != null)
		{
			specificationVersion = new VersionInfo(specVersion
					.getValue());
			specificationVersionExactMatch = 
				specVersion.isSetExactMatch() && specVersion.getExactMatch();
		}
		else
		{
			// An omitted version becomes UNSPECIFIED_VERSION, and its exact-match flag keeps the
			// default false.
			specificationVersion = VersionInfo.UNSPECIFIED_VERSION;
		}

		LibraryRefVersionType implVersion = r.getImplementationVersion();
		if (implVersion != null)
		{
			implementationVersion = new VersionInfo(implVersion.getValue());
			implementationVersionExactMatch = 
				implVersion.isSetExactMatch() && implVersion.getExactMatch();
		}
		else
		{
			implementationVersion = VersionInfo.UNSPECIFIED_VERSION; 
		}
	}
	
	public SharedLibraryRef(String libraryName,
			String specificationVersion, String implementationVersion,
			boolean exactMatchSpecVersion, boolean exactMatchImplVersion,
			boolean failOnError)
	{
		this.libraryName = libraryName;
		// Version strings are wrapped as given, with no null check; the hibernate-validator lookup
		// passes null for the implementation version.
		this.specificationVersion = new VersionInfo(specificationVersion);
		this.implementationVersion = new VersionInfo(implementationVersion);
		this.specificationVersionExactMatch = exactMatchSpecVersion;
		this.implementationVersionExactMatch = exactMatchImplVersion;
		this.failOnError = failOnError;
	}
	
	private boolean specificationVersionExactMatch;
	
	private boolean implementationVersionExactMatch;
	
	private boolean failOnError;
	
	public boolean isSpecificationVersionExactMatch()
	{
		return specificationVersionExactMatch;
	}

	public boolean isImplementationVersionExactMatch()
	{
		return implementationVersionExactMatch;
	}
	
	public boolean isFailOnError()
	{
		return failOnError;
	}
	
	public String toString()
	{
		// Appends " exact" after a version whose exact-match flag is set.
		return "[library-ref:name=" + libraryName +
				", specVersion=" + specificationVersion +
				(specificationVersionExactMatch ? " exact" : "") + 
				", implVersion=" + implementationVersion + 
				(implementationVersionExactMatch ? " exact" : "") + "]";
	}
}
