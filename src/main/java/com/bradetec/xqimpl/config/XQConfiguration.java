package com.bradetec.xqimpl.config;

import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.XQParametersImpl;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One object of the container's configuration file: an element with a name, its attributes,
 * and its parameters from &lt;param name="..."&gt; children. A parameter holds its text (type 1),
 * or with type="xml" its first child element (type 2).
 */
public class XQConfiguration
{
    private String m_name;
    private final Map<String,String> m_attributes;
    private final XQParametersImpl m_params;

    XQConfiguration(Element element)
    {
        m_attributes = new HashMap<String,String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            m_attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        m_name = m_attributes.get("name");
        m_params = new XQParametersImpl();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && "param".equals(n.getLocalName() == null ? n.getNodeName() : n.getLocalName()))
            {
                Element param = (Element)n;
                if ("xml".equals(param.getAttribute("type")))
                {
                    m_params.setParameterObject(param.getAttribute("name"), 2, DOMUtils.getFirstChildElement(param));
                }
                else
                {
                    m_params.setParameter(param.getAttribute("name"), 1, param.getTextContent().trim());
                }
            }
        }
    }

    /**
     * A copy with its own name and parameters.
     */
    XQConfiguration(XQConfiguration source)
    {
        m_name = source.m_name;
        m_attributes = new HashMap<String,String>(source.m_attributes);
        m_params = source.m_params.copy();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * @return the attribute's value, or null when the element does not have it
     */
    public String getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public XQParameters getParameters()
    {
        return m_params;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + m_name + "]";
    }
}
