package com.bradetec.xqimpl.util;

import com.bradetec.xq.XQServiceException;

import java.util.LinkedList;

/**
 * A pool of instances that a factory creates on demand, at most a given number of them.
 * Instances put back are handed out again.
 */
public class ObjectPool
{
    private final XQFactory m_factory;
    private final int m_size;
    private final LinkedList<Object> m_free = new LinkedList<Object>();
    private int m_created = 0;

    /**
     * @param size the most instances the pool creates
     */
    public ObjectPool(XQFactory factory, int size)
    {
        m_factory = factory;
        m_size = size;
    }

    /**
     * @param wait whether to wait, when every instance is in use, until one is put back
     * @param type the type of instance wanted
     * @return a free instance, or a new one while fewer than the size exist; null when the type
     * is not the factory's, or when all are in use and wait is false
     */
    public synchronized Object getInstance(boolean wait, String type) throws XQServiceException, InterruptedException
    {
        if (!m_factory.getType().equals(type))
        {
            return null;
        }
        while (m_free.isEmpty() && m_created >= m_size)
        {
            if (!wait)
            {
                return null;
            }
            wait();
        }
        if (!m_free.isEmpty())
        {
            return m_free.removeFirst();
        }
        Object instance = m_factory.create();
        m_created++;
        return instance;
    }

    /**
     * Gives back an instance that getInstance handed out.
     */
    public synchronized void putInstance(Object instance)
    {
        m_free.addLast(instance);
        notify();
    }
}
