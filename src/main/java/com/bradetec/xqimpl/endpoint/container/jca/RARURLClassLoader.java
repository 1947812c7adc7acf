package com.bradetec.xqimpl.endpoint.container.jca;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes and resources of a resource adapter archive, from jar:&lt;RAR URI&gt;!/.
 */
public class RARURLClassLoader extends URLClassLoader
{
    public RARURLClassLoader(URL rar, URLClassLoader parent)
    {
        super(new URL[] { rar }, parent);
    }
}
