package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.esb.ws.invocation.ESBWSCommand;
import com.bradetec.xqimpl.invkimpl.WSInvocationException;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseExceptionCreator;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.UncheckedWSInvocationException;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Utility class used to parse the Sonic ESB SOAP response exceptions
 * 
 */
public class ESBExceptionCreator extends BaseExceptionCreator {
	
    private boolean m_loadDTDs = false;
	
    /**
     * Constructor
     */
    public ESBExceptionCreator(boolean loadDTD, ESBWSCommand command) {
        super(command);
	    m_loadDTDs  = loadDTD;
    }

    /**
     * Look for a fault Definition and if found create a WSInvocationException from the definition.
     * @param the text to be parsed
     * @return the exception.
     */
    public WSInvocationException createException(String text) {
        try {
            // The DTD flag comes from the constructor. Any parse failure falls to the catch below,
            // and the raw text is then wrapped as the exception.
            DocumentBuilder parser = DOMUtils.getDocumentBuilder(false, m_loadDTDs);
            Document doc = parser.parse(new InputSource(new StringReader(text)));
            return createException(doc.getDocumentElement());
        } catch (Exception e) {
            // Text that cannot be parsed is wrapped as is.
            return new UncheckedWSInvocationException(text, null);
        }
    }

    /**
     * Look for a fault Definition and if found create a WSInvocationException from the definition.
     * @param the Element to be parsed
     * @return the exception.
     */
    public WSInvocationException createException(Element elem) {
        // A null result means no fault definition was found; the whole element is then wrapped as
        // an unchecked invocation exception.
        WSInvocationException exception = getFaultDefinition(elem, null, false, true);
        if (exception != null) {
            return exception;
        }
        return new UncheckedWSInvocationException(elem, null, null);
    }
}
