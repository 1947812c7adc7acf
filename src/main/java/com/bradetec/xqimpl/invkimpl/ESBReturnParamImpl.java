/*
 * Keeps the fault flag, element and text given at construction in final fields and returns them as
 * they were given; nothing is parsed or checked here.
 */
package com.bradetec.xqimpl.invkimpl;

import com.bradetec.xqimpl.invk.ESBReturnParam;

import org.w3c.dom.Element;

/**
 * A part of the reply of a web service invocation.
 */
public class ESBReturnParamImpl implements ESBReturnParam
{
    private final boolean m_fault;
    private final Element m_element;
    private final String m_text;

    public ESBReturnParamImpl(boolean fault, Element element, String text)
    {
        m_fault = fault;
        m_element = element;
        m_text = text;
    }

    public boolean isFault()
    {
        return m_fault;
    }

    public Element getElement()
    {
        return m_element;
    }

    public String getText()
    {
        return m_text;
    }

    /**
     * Gives the text alone, so a part built with null text prints as null.
     */
    public String toString()
    {
        return m_text;
    }
}
