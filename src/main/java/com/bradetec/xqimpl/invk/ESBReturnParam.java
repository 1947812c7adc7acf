package com.bradetec.xqimpl.invk;

import org.w3c.dom.Element;

/**
 * A part of the reply of a web service invocation: its text, and its XML when it is XML.
 */
public interface ESBReturnParam
{
    boolean isFault();

    /**
     * @return the part's XML, or null when its text is not XML
     */
    Element getElement();

    String getText();
}
