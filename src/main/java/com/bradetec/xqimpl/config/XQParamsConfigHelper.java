package com.bradetec.xqimpl.config;

import com.bradetec.xq.XQParameters;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes parameters as the configuration file holds them: a &lt;param name="..."&gt; child with
 * the text of a string parameter, or type="xml" and a copy of the element of an XML one; and
 * reads them back.
 */
public class XQParamsConfigHelper
{
    public static void writeToXML(Document doc, Element parent, XQParameters params)
    {
        for (int type = 1; type <= 2; type++)
        {
            for (Iterator it = params.getNames(type); it.hasNext();)
            {
                String name = (String)it.next();
                Element param = (Element)parent.appendChild(doc.createElement("param"));
                param.setAttribute("name", name);
                if (type == 1)
                {
                    param.setTextContent(params.getParameter(name, 1));
                }
                else
                {
                    param.setAttribute("type", "xml");
                    param.appendChild(doc.importNode((Node)params.getParameterObject(name, 2), true));
                }
            }
        }
    }

    /**
     * @return the parameters of the element's &lt;param&gt; children
     */
    public static XQParameters readFromXML(Element parent)
    {
        return new XQConfiguration(parent).getParameters();
    }
}
