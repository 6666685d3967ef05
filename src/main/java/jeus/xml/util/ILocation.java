package jeus.xml.util;

import java.net.URL;

/**
 * A place resources are read from, such as a directory or a folder on the class path.
 */
public interface ILocation
{
    /**
     * Returns the URL of this location, or null when it does not exist.
     */
    URL getURL();

    /**
     * The location that name denotes, resolved relative to this one.
     */
    ILocation getRelativeLocation(String name);
}
