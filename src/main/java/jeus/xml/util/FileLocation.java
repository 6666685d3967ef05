/*
 * Locates a file by path: getURL turns it into a URL, or null if that fails, and
 * getRelativeLocation resolves a name against this path.
 */
package jeus.xml.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A location on the local file system.
 */
public class FileLocation implements ILocation
{
    private File file;
    
    public FileLocation(String path)
    {
        this.file = new File(path);
    }
    
    public URL getURL()
    {
        try
        {
            return this.file.toURL();
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public ILocation getRelativeLocation(String name)
    {
        // name is taken relative to this path as a parent directory.
        File rfile = new File(this.file,name);
        return new FileLocation(rfile.getPath());
    }
    
    public String toString()
    {
        return this.file.getAbsolutePath();
    }
    
}
