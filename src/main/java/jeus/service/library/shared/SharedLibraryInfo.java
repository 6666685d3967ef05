/*
 * Describes one shared library as an ordered list of paths, each a class directory, a single jar
 * or a directory to scan for jars, and turns them on demand into absolute class path entries
 * against a base directory.
 */
package jeus.service.library.shared;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import jeus.service.library.ClassPathEntry;
import jeus.service.library.LibraryInfo;

public class SharedLibraryInfo extends LibraryInfo
{
	private enum PathType
	{
		CLASSES, JAR, JARDIR
	};

	private static class Path
	{
		String path;
		PathType pathType;
		
		public Path(String path, PathType pathType)
		{
			this.path = path;
			this.pathType = pathType;
		}
	}
	
	public SharedLibraryInfo(String libraryName, String specificationVersion,
			String implementationVersion)
	{
		super(libraryName, specificationVersion, implementationVersion);
	}

	/**
	 * Keeps insertion order, so the computed class path lists entries in the order the add methods
	 * were called.
	 */
	private final List<Path> paths = new LinkedList<Path>();

	public void addClassesDir(String dir)
	{
		paths.add(new Path(dir, PathType.CLASSES));
	}
	
	public void addJar(String jar)
	{
		paths.add(new Path(jar, PathType.JAR));
	}
	
	public void addJarDir(String dir)
	{
		paths.add(new Path(dir, PathType.JARDIR));
	}

	/**
	 * Path is assumed to be a absolute path or a path relative to the "baseDir".
	 * If the Path is relative, it's translated into an absolute path with respect
	 * to baseDir. 
	 */
	public List<ClassPathEntry> calculateClassPath(String baseDir)
	{
		List<ClassPathEntry> list = new LinkedList<ClassPathEntry>();
		for (Path path : paths)
		{
			File file = new File(path.path);
			// A relative path is resolved under baseDir and an absolute one is used as given; for
			// example, lib/a.jar with baseDir /shared becomes /shared/lib/a.jar.
			if (!file.isAbsolute())
			{
				file = new File(baseDir, path.path);
			}
			
			switch (path.pathType)
			{
				case CLASSES:
					// Class directories get the flag false and jars, below, get true.
					list.add(new ClassPathEntry(file.getAbsolutePath(), false));
					break;

				case JAR:
					list.add(new ClassPathEntry(file.getAbsolutePath(), true));
					break;
					
				case JARDIR:
					// A jar directory that is not an existing directory adds nothing, and the
					// outer loop moves on to the next path. Only the direct children whose names
					// end in .jar, in any letter case, are added.
					if (!file.isDirectory())
						continue;
					
					for (File f : file.listFiles())
					{
						if (f.getName().toLowerCase().endsWith(".jar"))
						{
							list.add(new ClassPathEntry(f.getAbsolutePath(), true));
						}
					}
					break;
			}
		}
		
		return list;
	}
}
