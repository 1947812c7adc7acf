package com.bradetec.xqimpl.service;

import com.bradetec.esb.visitor.ESBVisitor;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

import java.util.HashMap;

import net.sf.saxon.om.NodeInfo;

/**
 * The container's view of a message: sideband properties that travel with it inside the
 * container but are not headers, the visitor that watches it, and a clone for the boxes.
 */
public interface XQMessageInternal extends XQMessage
{
    void addSidebandProperty(String name, Object property);

    Object removeSidebandProperty(String name);

    Object getSidebandProperty(String name);

    void setSidebandProperties(HashMap<String,Object> properties);

    HashMap<String,Object> getSidebandProperties();

    void setVisitor(ESBVisitor visitor);

    ESBVisitor getVisitor();

    /**
     * @return a copy that the service that put it into a box can no longer change
     */
    Object protectedClone();

    /**
     * @return the XML of the part as Saxon's tree
     */
    NodeInfo getPartAsNodeInfo(String contentId, boolean validate) throws XQMessageException;

    NodeInfo getPartAsNodeInfo(int index, boolean validate) throws XQMessageException;
}
