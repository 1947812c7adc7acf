package com.bradetec.xqimpl.service.wsinvk;

import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.RawSoapWSInvocationException;
import com.bradetec.xqimpl.service.soapunwrap.SOAPUnwrapConstants;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPFault;

/**
 * Sends the fault message of a failed web service request as its fault mode prescribes.
 */
public class WSFaultPrescriptionApplicator
{
    /** The content id of the part that holds the fault. */
    public static final String FAULT_CONTENT_ID = "SonicESB.Fault";

    private static XQLog m_xqLog = XQLogImpl.getCategoryLog(32);

    /**
     * Puts a fault part first in the message (a SOAP fault when the failure is a
     * RawSoapWSInvocationException, else its text), with or without the original parts, and sends
     * the message to the fault box, or to the outbox in mode FAULT_MSG_WITH_ORIG_TO_OUTBOX. In
     * mode RME_MSG_WITH_ORIG the original message goes to the fault box as it is.
     */
    public static void applyFaultHandlingPrescription(XQServiceContext ctx,
                                                      XQMessage message,
                                                      WSExecutionFaultException fault,
                                                      String serviceLabel) throws Exception
    {
        String text = String.valueOf(fault.getMessage());
        m_xqLog.logWarning(serviceLabel + ": " + text);
        int mode = fault.getFaultMode();
        if (mode != SOAPUnwrapConstants.RME_MSG_WITH_ORIG)
        {
            XQPart part = message.createPart();
            if (fault.getCause().getCause() instanceof RawSoapWSInvocationException)
            {
                AxisFault axisFault = new AxisFault(new QName(Constants.URI_SOAP11_ENV, "Server"), text, null, null);
                axisFault.clearFaultDetails();
                SOAPEnvelope env = new SOAPEnvelope();
                env.addBodyElement(new SOAPFault(axisFault));
                part.setContent(env.getAsString(), "text/xml");
            }
            else
            {
                part.setContent(text, "text/plain");
            }
            part.setContentId(FAULT_CONTENT_ID);
            if (mode == SOAPUnwrapConstants.FAULT_MSG_NO_ORIG)
            {
                message.removeAllParts();
            }
            message.addPartAt(part, 0);
        }
        if (mode == SOAPUnwrapConstants.FAULT_MSG_WITH_ORIG_TO_OUTBOX)
        {
            ctx.addOutgoing(message);
        }
        else
        {
            ctx.addFault(message);
        }
    }
}
