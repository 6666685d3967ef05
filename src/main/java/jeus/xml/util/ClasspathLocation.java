package jeus.xml.util;

import java.net.URL;

/**
 * A location on the class path, found with the class loader that loaded this class.
 */
public class ClasspathLocation implements ILocation
{
    private String path;

    public ClasspathLocation(String path)
    {
        this.path = path;
    }

    public URL getURL()
    {
        ClassLoader loader = ClasspathLocation.class.getClassLoader();
        // A null loader means the bootstrap loader, so the lookup falls back to the system class
        // loader.
        if (loader == null)
        {
            return ClassLoader.getSystemResource(this.path);
        }
        return loader.getResource(this.path);
    }

    public ILocation getRelativeLocation(String name)
    {
        // Joins with exactly one slash. "" and "conf/" take the name as it is, while "conf" with
        // "a" gives "conf/a".
        if (this.path.length() == 0 || this.path.endsWith("/"))
        {
            return new ClasspathLocation(this.path + name);
        }
        return new ClasspathLocation(this.path + "/" + name);
    }

    public String toString()
    {
        return "classpath:" + this.path;
    }
}
