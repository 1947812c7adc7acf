/*
 * Checks which IParameterValue class ParameterValueFactory picks for a base type and a kind of
 * content (DOM element, text, bytes or XmlBeans object), and that bad hex text or a null element
 * is refused with ScriptEngineException.
 */
package com.bradetec.xqimpl.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradetec.xqimpl.util.DOMUtils;

import org.apache.xmlbeans.XmlString;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The factory's choice of parameter value for each WSDL base type.
 */
public class ParameterValueFactoryTest
{
    private final ParameterValueFactory m_factory = new ParameterValueFactory(false, "UTF-8");

    @Test
    public void eachBaseTypeGivesItsValue() throws Exception
    {
        Element element = DOMUtils.getDocumentBuilder().newDocument().createElement("order");
        assertTrue(m_factory.createParameterValue("p", "xsd:anyType", element) instanceof XMLParameterValue);
        assertTrue(m_factory.createParameterValue("p", "xsd:base64Binary", "AAEC") instanceof Base64ByteArrayParameterValue);
        assertTrue(m_factory.createParameterValue("p", "xsd:base64Binary", new byte[] { 1 }) instanceof Base64ByteArrayParameterValue);
        assertTrue(m_factory.createParameterValue("p", "xsd:string", "text") instanceof StringParameterValue);
        // Bytes given for a non-binary type are read as text: the UTF-8 bytes of "42" give "42",
        // and the value keeps the base type xsd:int.
        IParameterValue bytes = m_factory.createParameterValue("p", "xsd:int", "42".getBytes("UTF-8"));
        assertEquals("42", bytes.getAsString());
        assertEquals("xsd:int", bytes.getBaseType());
        // The two-argument overload takes an XmlBeans value and no base type.
        assertTrue(m_factory.createParameterValue("p", XmlString.Factory.newValue("s")) instanceof XMLBeanParameterValue);
        // A null base type gives null instead of a value or an exception.
        assertNull(m_factory.createParameterValue("p", null, "text"));
    }

    @Test
    public void hexValuesKeepBytesAndText() throws Exception
    {
        IParameterValue fromText = m_factory.createParameterValue("h", "xsd:hexBinary", "0aFF");
        assertTrue(fromText instanceof HexByteArrayParameterValue);
        // Hex text is parsed regardless of case: "0a" is 10, and "FF" is 255, which a signed Java
        // byte holds as -1.
        assertArrayEquals(new byte[] { 10, -1 }, fromText.getAsByteArray());
        IParameterValue fromBytes = m_factory.createParameterValue("h", "xsd:hexBinary", new byte[] { 10, -1 });
        // Upper-cased before comparing, so the check holds whichever letter case the encoder
        // writes.
        assertEquals("0AFF", fromBytes.getAsString().toUpperCase());
        assertEquals("h", fromBytes.getParamName());
    }

    @Test(expected = ScriptEngineException.class)
    public void textThatIsNotHexIsRefused() throws Exception
    {
        // "zz" contains no hex digits, so the factory throws instead of returning a value.
        m_factory.createParameterValue("h", "xsd:hexBinary", "zz");
    }

    @Test(expected = ScriptEngineException.class)
    public void aNullElementIsRefused() throws Exception
    {
        // The cast selects the Element overload, so the null reaches the XML branch and is refused
        // there.
        m_factory.createParameterValue("p", "xsd:anyType", (Element)null);
    }
}
