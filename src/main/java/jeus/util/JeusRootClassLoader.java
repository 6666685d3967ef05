package jeus.util;

import jeus.server.classloader.RootClassLoaderHelper;

/**
 * The root class loader of the server under its older name: JeusRootClassLoader.loader is
 * RootClassLoaderHelper.loader.
 */
public class JeusRootClassLoader extends RootClassLoaderHelper {
}
