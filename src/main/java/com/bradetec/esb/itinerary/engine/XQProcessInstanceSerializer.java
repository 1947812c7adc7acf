package com.bradetec.esb.itinerary.engine;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Writes the state of a process instance into its message, as a part of the content type
 * application/x-sonicxq-bpheader, so that another container can go on with the process: the
 * process, the step the message is for, the tracking id and the instance's properties.
 */
public class XQProcessInstanceSerializer
{
    static final String CONTENT_TYPE = "application/x-sonicxq-bpheader";
    static final String TRACKING_ID = "SonicXQ.process.trackingID";
    private static final String PROCESS = "process";
    private static final String STEP = "step";
    private static final String PROPERTY = "property.";

    /**
     * Replaces the state in the message with that of the instance, for the message to go on at
     * the step.
     */
    static void writeProcessState(XQMessage message, XQProcessInstance instance, String stepName, XQParameters params) throws XQMessageException, IOException
    {
        Properties state = new Properties();
        state.setProperty(PROCESS, instance.getProcessDefinition().getProcessName());
        state.setProperty(STEP, stepName);
        if (params != null && params.getParameter(TRACKING_ID, 1) != null)
        {
            state.setProperty(TRACKING_ID, params.getParameter(TRACKING_ID, 1));
        }
        Properties props = instance.getProcessInstanceProperties().getAllProcessProps();
        for (String name : props.stringPropertyNames())
        {
            state.setProperty(PROPERTY + name, props.getProperty(name));
        }
        StringWriter text = new StringWriter();
        state.store(text, null);
        removeProcessState(message);
        message.addPart(message.createPart(text.toString(), CONTENT_TYPE));
    }

    /**
     * @return the state in the message, with the instance's properties restored into the given
     *         instance properties; null when the message has none
     */
    static Properties readProcessState(XQMessage message, ProcessInstanceProps instanceProps) throws XQMessageException, IOException
    {
        int index = indexOfProcessState(message);
        if (index < 0)
        {
            return null;
        }
        Properties state = new Properties();
        state.load(new StringReader(String.valueOf(message.getPart(index).getContent())));
        for (String name : state.stringPropertyNames())
        {
            if (name.startsWith(PROPERTY))
            {
                instanceProps.getAllProcessProps().setProperty(name.substring(PROPERTY.length()), state.getProperty(name));
            }
        }
        return state;
    }

    /**
     * Removes the process state from the message.
     */
    public static void stripProcessState(XQMessage message)
    {
        try
        {
            removeProcessState(message);
        }
        catch (XQMessageException e)
        {
            throw new IllegalArgumentException("Cannot read the parts of the message", e);
        }
    }

    private static void removeProcessState(XQMessage message) throws XQMessageException
    {
        for (int i = indexOfProcessState(message); i >= 0; i = indexOfProcessState(message))
        {
            message.removePart(i);
        }
    }

    /**
     * @return the index of the part that holds the process state, or -1
     */
    static int indexOfProcessState(XQMessage message) throws XQMessageException
    {
        for (int i = 0; i < message.getPartCount(); i++)
        {
            if (CONTENT_TYPE.equals(message.getPart(i).getContentType()))
            {
                return i;
            }
        }
        return -1;
    }
}
