package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQEndpointTimeoutException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class around the endpoint returned out to external users.
 * Since this is a wrapper, one can be associated to any endpoint and so
 * this is implemented at the container level.
 */
public class RefCountableEndpoint implements Endpoint {

  /**
   * Every call forwards to this endpoint; the wrapper adds only the release of m_ref.
   */
  private Endpoint m_baseEndpoint = null;
  private EndpointManager.EndpointRefCount m_ref = null;

  public RefCountableEndpoint(Endpoint endpoint, EndpointManager.EndpointRefCount epRef) {
    m_baseEndpoint = endpoint;
    m_ref = epRef;
  }

  public XQMessage call(XQMessage message, long timeout)
      throws XQEndpointException, XQEndpointTimeoutException {

    return m_baseEndpoint.call(message, timeout);
  }

  public void send(XQMessage msg) throws XQEndpointException {
    m_baseEndpoint.send(msg);
  }

  public EndpointContext createContext( String name, String qos,
      XQDispatcher dispatcher, String entryEndpointConnection) throws Exception
  {

    return m_baseEndpoint.createContext(name, qos, dispatcher, entryEndpointConnection);
  }

  public XQMessage createMessage() throws XQEndpointException {
    return m_baseEndpoint.createMessage();
  }

  /**
   * Releases this wrapper's reference, once; the base endpoint is destroyed with the last
   * reference to it.
   */
  public void destroy() {
    if (m_ref != null) {
      m_ref.endpointDestroyed();
      m_ref = null;
    }
  }

  public XQEndpointConfig getConfig() {
    return m_baseEndpoint.getConfig();
  }

  public String getConnectionName() {
    return m_baseEndpoint.getConnectionName();
  }

  public String getName() {
    return m_baseEndpoint.getName();
  }

  public XQParameters getParameters() {
    return m_baseEndpoint.getParameters();
  }

  public boolean isJMS() {
    return m_baseEndpoint.isJMS();
  }

  public void send(String name, XQMessage msg) throws XQEndpointException
  {
    m_baseEndpoint.send(name, msg);
  }

  public HashMap<String, String> sendWithQoS(String sessionName, boolean commit,
      XQQualityofService qos, XQMessage msg) throws XQEndpointException
  {

    return m_baseEndpoint.sendWithQoS(sessionName, commit, qos, msg);
  }

  public void setMessageListener(String name,
      IXQMessageListener msgListener, Map<String, Object> subscriptionSpec)
      throws Exception
  {
    m_baseEndpoint.setMessageListener(name, msgListener, subscriptionSpec);
  }

  public void stopMessageListener(String name) throws Exception
  {
    m_baseEndpoint.stopMessageListener(name);
  }

  // releases the reference count once the wrapper is collected, unless destroy released it
  protected void finalize() throws Throwable {
    // Object.finalize does nothing, so the release below is always reached. When it runs depends
    // on garbage collection, so it may be late or never.
    super.finalize();

    // Each wrapper releases its reference at most once: destroy clears m_ref, and the garbage
    // collector finalizes an object only once.
    if (m_ref != null) {
      m_ref.endpointDestroyed();
    }
  }

}
