package com.bradetec.xq.service.xcbr;

import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.service.common.ServiceConstants;

/**
 * Handles the XCBR requests of a CBR service: those whose parameters carry XCBR rules
 * (xcbrRuleInfo). This runtime has no XCBR rule engine, so such a request fails.
 */
public class XCBRService implements XQService
{
    public XCBRService()
    {
    }

    /**
     * Nothing to prepare: XCBR rules come with each request.
     */
    public void init(XQInitContext ctx) throws XQServiceException
    {
    }

    /**
     * @return whether the context's parameters hold XCBR rules
     */
    public boolean isXCBR(XQServiceContext ctx)
    {
        return ctx.getParameters().getParameterObject(ServiceConstants.XCBRRULEINFO, 2) != null;
    }

    /**
     * @throws XQServiceException always, as XCBR rules are not supported
     */
    public void service(XQServiceContext ctx) throws XQServiceException
    {
        throw new XQServiceException("XCBR rules (" + ServiceConstants.XCBRRULEINFO + ") are not supported by this runtime");
    }

    public void destroy()
    {
    }
}
