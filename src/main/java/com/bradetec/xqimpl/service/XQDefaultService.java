package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;

/*-----------------------------------------------------------------------------
 * Provider of the default logic for Route services.
 *
 * The default is to print out the value of a message parameter of a message
 * or the default value set in initContext. Then
 * simply move the messages to the next service in the route.
 *---------------------------------------------------------------------------*/
public class XQDefaultService implements XQService
{
    String m_message = null;

    /**
     * Init reads the default message text from the init parameters.
     */
    public void init(XQInitContext initialContext)
    {
        // Read once at init and may be null. In that case only a per-invocation messageText can
        // produce output.
        m_message = initialContext.getParameters().getParameter("messageText", 1);
    }

    /**
     * Service does nothing when destroyed.
     */
    public void destroy()
    {
    }

    /**
     * Service logic
     */
    public void service (XQServiceContext context)
    {
        String message = null;
        XQParameters params = context.getParameters();
        if (params != null) {
           message = params.getParameter("messageText", 1);
        }

        // A messageText parameter on the invocation takes precedence over the init value. Nothing
        // is printed when both are null.
        if (message == null) {
            message = m_message;
        }

        if (message != null) {
            System.out.println(message);
        }

        // Every incoming envelope is passed on in arrival order; an empty inbox produces no
        // output.
        while (context.hasNextIncoming())
        {
            XQEnvelope env = context.getNextIncoming();
            context.addOutgoing(env);
        }
    }
}
