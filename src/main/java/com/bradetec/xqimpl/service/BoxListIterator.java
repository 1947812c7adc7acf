/*
 * Passes each list-iterator call straight to the wrapped iterator, so reads and changes made
 * through it act on the underlying box at once; callers see only the ListIterator interface.
 */
package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQEnvelope;

import java.util.ListIterator;

/**
 * Walks one box of a service context, for interceptors that read or change it.
 */
class BoxListIterator implements ListIterator<XQEnvelope>
{
    private final ListIterator<XQEnvelope> m_box;

    BoxListIterator(ListIterator<XQEnvelope> box)
    {
        m_box = box;
    }

    public boolean hasNext()
    {
        return m_box.hasNext();
    }

    public XQEnvelope next()
    {
        return m_box.next();
    }

    public boolean hasPrevious()
    {
        return m_box.hasPrevious();
    }

    public XQEnvelope previous()
    {
        return m_box.previous();
    }

    public int nextIndex()
    {
        return m_box.nextIndex();
    }

    public int previousIndex()
    {
        return m_box.previousIndex();
    }

    /**
     * Removing and setting follow the wrapped iterator's rules: they need a preceding next or
     * previous with no add or remove since.
     */
    public void remove()
    {
        m_box.remove();
    }

    public void set(XQEnvelope envelope)
    {
        m_box.set(envelope);
    }

    public void add(XQEnvelope envelope)
    {
        m_box.add(envelope);
    }
}
