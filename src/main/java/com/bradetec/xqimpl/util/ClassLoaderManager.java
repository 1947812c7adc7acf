package com.bradetec.xqimpl.util;

/**
 * The class loader that the container's classes and services are loaded with.
 */
public class ClassLoaderManager
{
    private static final ClassLoaderManager s_instance = new ClassLoaderManager();

    public static ClassLoaderManager getInstance()
    {
        return s_instance;
    }

    public ClassLoader getDefaultClassLoader()
    {
        return ClassLoaderManager.class.getClassLoader();
    }

    /**
     * @return the thread's previous context class loader
     */
    public static ClassLoader setThreadContextClassLoader(ClassLoader loader)
    {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        return previous;
    }
}
