package com.bradetec.esb.run.impl;

import java.rmi.RemoteException;

/**
 * <code>com.bradetec.esb.run.impl.RemoteRunContext</code> is an extension of the
 * <code>com.bradetec.esb.run.RemoteRunContext</code> interface.
 * The primarily difference from <code>com.bradetec.esb.run.RunContext</code> is
 * that <code>com.bradetec.esb.run.impl.RemoteRunContext</code> allows clients
 * to retrieve information from remote servers so that it can be utilized when
 * the event is hitting a new Location.
 * 
 */
public interface RemoteRunContext extends com.bradetec.esb.run.RemoteRunContext
{
    /**
     * Returns the test context marker associated with this context.
     * 
     * @return The test context marker of the current request
     * @throws RemoteException
     */
    public String getTestContextMarker() throws RemoteException;

    /**
     * Marks this test context and (potentially) returns a new test context
     * marker to give to a child request. This issue is that the server or
     * container does not know if the request is "fork"d or "spawn"d. A forked
     * request, can be thought of as a parent and child both having the same
     * thread context and continuing on (although one may be blocked, depending
     * on its own rules). A spawned event is one where the request is being
     * handed off to another thread and will no longer return to the thread in
     * which the request was made. This becomes important for modern request
     * containers where the container (server or in-vm) may allocate or use
     * threads asynchronously, making it hard (impossible?) to pass a string
     * marker through the ThreadContext or Invocation context.
     * <p/>
     * Forked - this context gets marked Spawned - this context gets marked and
     * a new context is returned.
     * 
     * @return Marked test context marker or a new test context marker (if this
     *         context is being spawned)
     * @throws RemoteException
     */
    public String markTestContext() throws RemoteException;

    /**
     * Clears the test context marker associated with this <code>RemoteRunContext</code>.
     * 
     * @throws RemoteException
     */
    public void clearTestContextMarker() throws RemoteException;

    
    /**
     * Returns the current (script) stack depth of this context.
     * The way the stack depth is computed is that <b>The root Graph does not increase stack depth</b>.
     * This means, that if you have an invoke graph chain of GraphA -&gt; GraphB -&gt; GraphC
     * The code in GraphA would return the value 0, GraphB would have a stack depth of 1, and
     * GraphC wold have a stack depth of 2.  
     * 
     * @return int stack depth of this Remote Run context.
     * @throws RemoteException
     */
    public int getStackDepth() throws RemoteException;
}
