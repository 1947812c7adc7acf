package com.bradetec.xqimpl.envelope;

import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.config.XQConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The address of an endpoint, a service or the reply-to, with the configuration it was found in
 * (null when it was not checked).
 */
public class XQAddressImpl extends XQAbstractAddressImpl implements IXQAddressImpl
{
    private static final long serialVersionUID = 1L;

    private static final Pattern FORM = Pattern.compile("XQ(\\w+)\"name=([^,\"]*)(?:, step=([^,\"]*))?[^\"]*\"");

    private transient XQConfiguration m_config;

    public XQAddressImpl()
    {
        super(null, 0, null);
    }

    /**
     * @param stringForm the form that toString gives, such as {@code XQSERVICE"name=Orders"}
     * @throws IllegalArgumentException when the text is not in that form
     */
    public XQAddressImpl(String stringForm)
    {
        super(null, 0, null);
        Matcher m = FORM.matcher(stringForm == null ? "" : stringForm.trim());
        if (!m.matches())
        {
            throw new IllegalArgumentException("Not an address: " + stringForm);
        }
        m_type = getTypeAsInt(m.group(1));
        m_name = m.group(2);
        m_stepName = m.group(3);
    }

    public XQAddressImpl(String name, int type)
    {
        super(name, type, null);
    }

    public XQAddressImpl(String name, int type, XQConfiguration config)
    {
        super(name, type, null);
        m_config = config;
    }

    public XQAddressImpl(String name, String type, XQConfiguration config)
    {
        this(name, getTypeAsInt(type), config);
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public XQConfiguration getConfig()
    {
        return m_config;
    }
}
