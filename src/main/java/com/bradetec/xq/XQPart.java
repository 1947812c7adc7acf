package com.bradetec.xq;

/**
 * One part of a message: content, its MIME content type, a content id and part headers.
 */
public interface XQPart
{
    Object getContent() throws XQMessageException;

    String getContentType() throws XQMessageException;

    void setContent(Object content, String contentType) throws XQMessageException;

    String getContentId() throws XQMessageException;

    void setContentId(String contentId) throws XQMessageException;

    XQHeader getHeader() throws XQMessageException;

    /**
     * @return a copy of the part with its headers, not in any message
     */
    Object clone();
}
