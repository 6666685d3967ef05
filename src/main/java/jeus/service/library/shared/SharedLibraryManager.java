/*
 * Keeps one process-wide registry of shared libraries, read from libraries.xml under the shared
 * library directory, and resolves library references against it. refresh loads the descriptor into
 * the inherited librariesMap, which is keyed by library name with one entry per declared version.
 * getClassPathEntries then picks the best matching version and returns its absolute class path.
 * Both methods are synchronized on the singleton, so a lookup never runs while the map is being
 * rebuilt. The hibernate-validator helper refreshes first and then opens the resolved entries as
 * archives.
 */
package jeus.service.library.shared;

import java.io.File;
import java.io.IOException;
import java.security.PermissionCollection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.service.descriptor.LibrariesDescriptorFile;
import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;
import jeus.service.library.LibraryManager;
import jeus.service.library.LibraryNotFoundException;
import jeus.service.library.LibraryRef;
import jeus.service.library.VersionInfo;
import jeus.util.message.JeusMessage_ClassLoader;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.jeusDD.LibrariesType;
import jeus.xml.binding.jeusDD.LibraryFilesIncludeType;
import jeus.xml.binding.jeusDD.LibraryFilesModeType;
import jeus.xml.binding.jeusDD.LibraryFilesType;
import jeus.xml.binding.jeusDD.LibraryType;

public class SharedLibraryManager extends LibraryManager
{
	private LibrariesDescriptorFile descriptorFile =
		new LibrariesDescriptorFile(SHARED_LIB_CONFIG);
	
	/**
	 * Holds the last descriptor object loaded and is passed back to the descriptor file on each
	 * refresh. The map is rebuilt only when a different object comes back. It is null when no
	 * descriptor file exists.
	 */
	private LibrariesType librariesType; 

	private SharedLibraryManager()
	{
		
	}
	
	private static final String SHARED_LIB_CONFIG = SHARED_LIB_DIR + fs + "libraries.xml";
	
	/**
	 * Declared after SHARED_LIB_CONFIG, because static fields initialize in textual order and the
	 * descriptorFile initializer reads that constant when this instance is built.
	 */
	private static final SharedLibraryManager instance = 
		new SharedLibraryManager();

	public static SharedLibraryManager getInstance()
	{
		return instance;
	}

	public synchronized final void refresh()
	{
		// With no descriptor file, every library is dropped and librariesType is reset, so a file
		// that appears later is loaded in full.
		if (!descriptorFile.existsDescriptorFile())
		{
			librariesMap.clear();
			librariesType = null;
			return;
		}
		
		Exception exception = null;
		try
		{
			Object newone = descriptorFile.getConfigDescriptor(librariesType);
			if (newone != librariesType)
			{
				assert newone instanceof LibrariesType;
				librariesType = (LibrariesType) newone;
				librariesMap.clear();
				
				for (LibraryType library : librariesType.getLibrary())
				{
					String name = library.getLibraryName();
					String specVersion = library.getSpecificationVersion();
					String implVersion = library.getImplementationVersion();

					// Entries without a name are skipped. Repeated names build up in one list, one
					// SharedLibraryInfo per declaration.
					if (name == null || name.equals(""))
						continue;
					
					SharedLibraryInfo sharedLibraryInfo = 
						new SharedLibraryInfo(name, specVersion, implVersion);
					
					List<LibraryFilesType> files = library.getFiles();
					for (LibraryFilesType file : files)
					{
						String dir = file.getDir();
						LibraryFilesModeType mode = file.getMode();
						// A missing mode counts as jar mode. With no include elements, the whole
						// dir is scanned for jars. Otherwise each include becomes dir/name; for
						// example, dir lib with include a.jar gives lib/a.jar.
						if (mode == null || LibraryFilesModeType.JAR == mode)
						{
							if (! file.isSetInclude())
							{
								sharedLibraryInfo.addJarDir(dir);
							}
							else
							{
								List<LibraryFilesIncludeType> are = file.getInclude();
								for (LibraryFilesIncludeType include : are)
								{
									String includeName = include.getName();
									sharedLibraryInfo.addJar(dir + "/" + includeName);
								}
							}
						}
						else if (LibraryFilesModeType.CLASSES == mode)
						{
							sharedLibraryInfo.addClassesDir(dir);
						}
						else
						{
							assert false;
							continue;
						}
					}

					List<LibraryInfo> libraryInfos = librariesMap.get(name);
					if (libraryInfos == null)
					{
						libraryInfos = new LinkedList<LibraryInfo>();
						librariesMap.put(name, libraryInfos);
					}
					
					libraryInfos.add(sharedLibraryInfo);
				}
			}
		}
		catch (IOException ex)
		{
			exception = ex;
		}
		catch (JAXBException ex)
		{
			exception = ex;
		}
		
		// A load failure is only logged, never rethrown. If the descriptor could not be read, the
		// previous map and librariesType stay in use.
		if (exception != null && logger.isLoggable(
				JeusMessage_Deploy._47_LEVEL))
		{
			logger.log(JeusMessage_Deploy._47_LEVEL, 
					JeusMessage_Deploy._47, 
					SHARED_LIB_CONFIG, exception);
		}
	}
	
	public synchronized List<ClassPathEntry> getClassPathEntries(LibraryRef ref)
			throws LibraryNotFoundException
	{
		// The reference must be a SharedLibraryRef; any other LibraryRef fails here with a
		// ClassCastException.
		SharedLibraryRef sharedLibraryRef = (SharedLibraryRef) ref;
		List<LibraryInfo> libraryInfoList = librariesMap.get(sharedLibraryRef.getLibraryName());
		if (libraryInfoList == null)
		{
			if (logger.isLoggable(
					JeusMessage_Deploy._50_LEVEL))
			{
				logger.log(JeusMessage_Deploy._50_LEVEL, 
						JeusMessage_Deploy._50, ref);
			}
			
			if (sharedLibraryRef.isFailOnError())
			{
				throw new LibraryNotFoundException("Could not resolve the library reference " + 
						sharedLibraryRef);
			}
			
			return null;
		}

		VersionInfo refSpecVersion = sharedLibraryRef.getSpecificationVersion();
		VersionInfo refImplVersion = sharedLibraryRef.getImplementationVersion();
		
		SharedLibraryInfo found = null;
		// Each version is checked on its own. An exact-match flag requires compareTo to return 0;
		// otherwise the library's version must not compare below the requested one. For example, a
		// non-exact request for spec 1.1 skips any library whose spec version compares lower.
		for (LibraryInfo library : libraryInfoList)
		{
			SharedLibraryInfo sharedLibraryInfo = (SharedLibraryInfo) library;
			
			VersionInfo libSpecVersion = sharedLibraryInfo.getSpecificationVersion();
			int c1 = libSpecVersion.compareTo(refSpecVersion);
			if (sharedLibraryRef.isSpecificationVersionExactMatch())
			{
				if (c1 != 0)
					continue;
			}
			else
			{
				if (c1 < 0)
					continue;
			}
			
			VersionInfo libImplVersion = sharedLibraryInfo.getImplementationVersion();
			int c2 = libImplVersion.compareTo(refImplVersion);
			if (sharedLibraryRef.isImplementationVersionExactMatch())
			{
				if (c2 != 0)
					continue;
			}
			else
			{
				if (c2 < 0)
					continue;
			}

			if (found == null)
			{
				found = sharedLibraryInfo;
			}
			else
			{
				// Among the libraries that pass both checks, the one that LibraryInfo.compareTo
				// ranks highest wins; on a tie the earlier list entry is kept.
				if (library.compareTo(found) > 0)
				{
					found = sharedLibraryInfo;
				}
			}
		}
		
		// An unknown name and no matching version are handled alike: logged, then thrown only when
		// the reference asks to fail on error, otherwise null is returned.
		if (found == null)
		{
			if (logger.isLoggable(
					JeusMessage_Deploy._50_LEVEL))
			{
				logger.log(JeusMessage_Deploy._50_LEVEL, 
						JeusMessage_Deploy._50, sharedLibraryRef);
			}
			
			if (sharedLibraryRef.isFailOnError())
			{
				throw new LibraryNotFoundException("Could not resolve the library reference " + 
						sharedLibraryRef);
			}
			
			return null;
		}

		// Relative paths in the chosen library resolve under SHARED_LIB_DIR.
		return found.calculateClassPath(SHARED_LIB_DIR);
	}
	
	public void addHibernateValidatorToClassPathList(List<AbstractArchive> classPathArchiveList, PermissionCollection ejbPermissions) throws IOException
	{
		
		// Refreshes first so the lookup sees the current descriptor file.
		this.refresh();
		
		// Spec version 1.1 is not exact-matched, and failOnError is false, so an unresolved
		// library yields null here rather than an exception.
		SharedLibraryRef hbvRef = new SharedLibraryRef("hibernate-validator", "1.1", null, false, false, false);
		List<ClassPathEntry> hbvList;
		try
		{
			if((hbvList = getClassPathEntries(hbvRef)) != null)
			{
				
				for(ClassPathEntry aHbvList : hbvList)
				{
					File hbvLibFile = new File(aHbvList.getPath());
					
					// Entries whose file does not exist are skipped. Each existing one is opened
					// as an archive, given the EJB permissions when a security manager is
					// installed, and appended to the caller's list.
					if(hbvLibFile.exists())
					{
						AbstractArchive hbvLibArchive = aHbvList.openArchive();
		
					    if(System.getSecurityManager() != null)
					    {
							hbvLibArchive.addPermissions(ejbPermissions);
					    }
						
						classPathArchiveList.add(hbvLibArchive);
					}
				}
			}
		}
		catch (LibraryNotFoundException e)
		{
			// A resolution failure is logged and swallowed, leaving the caller's list unchanged.
			if(logger.isLoggable(JeusMessage_ClassLoader._13_LEVEL))
				logger.log(JeusMessage_ClassLoader._13_LEVEL, JeusMessage_ClassLoader._13, "hibernate-validator", e);
		}
	}
}
