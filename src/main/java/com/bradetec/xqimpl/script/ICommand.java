/*
 * Contract for an object that exposes the XQMessage it carries.
 */
package com.bradetec.xqimpl.script;

import com.bradetec.xq.XQMessage;

public interface ICommand
{
    public XQMessage    getXQMessage() ;
}
