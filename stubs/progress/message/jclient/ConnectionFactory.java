/*
 * Stand-in for the broker vendor's JMS connection factory, which cannot be had. It hands on to
 * Apache ActiveMQ, which does the messaging. Written from the calls that the bus makes; the
 * settings that ActiveMQ has no match for are kept and read back but change nothing.
 */
package progress.message.jclient;

import java.util.Arrays;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ConnectionFactory extends ActiveMQConnectionFactory
{
    private Long m_pingInterval;
    private Integer m_monitorInterval;
    private Boolean m_faultTolerant;
    private Integer m_initialConnectTimeout;
    private Integer m_reconnectTimeout;
    private Boolean m_loadBalancing;
    private int m_flowToDisk;
    private Boolean m_compression;
    private String m_compressionFactory;
    private Integer m_socketConnectTimeout;
    private Long m_txnBufferSize;
    private Integer m_txnBatchSize;

    /**
     * Multi-part messages travel as object messages of java.util collections, which ActiveMQ
     * reads back only from trusted packages.
     */
    public ConnectionFactory()
    {
        setTrustedPackages(Arrays.asList("java.lang", "java.util"));
    }

    /**
     * @param urls broker URLs, comma separated; more than one gives an ActiveMQ failover URL
     */
    public void setConnectionURLs(String urls)
    {
        setBrokerURL(urls != null && urls.indexOf(',') >= 0 ? "failover:(" + urls + ")" : urls);
    }

    public void setPingIntervalLong(Long v) { m_pingInterval = v; }
    public Long getPingIntervalLong() { return m_pingInterval; }
    public void setSelectorAtBroker(Boolean v) { }
    public void setMonitorInterval(Integer v) { m_monitorInterval = v; }
    public Integer getMonitorInterval() { return m_monitorInterval; }
    public void setFaultTolerant(Boolean v) { m_faultTolerant = v; }
    public Boolean getFaultTolerant() { return m_faultTolerant; }
    public void setInitialConnectTimeout(Integer v) { m_initialConnectTimeout = v; }
    public Integer getInitialConnectTimeout() { return m_initialConnectTimeout; }
    public void setFaultTolerantReconnectTimeout(Integer v) { m_reconnectTimeout = v; }
    public Integer getFaultTolerantReconnectTimeout() { return m_reconnectTimeout; }
    public void setLoadBalancingBoolean(Boolean v) { m_loadBalancing = v; }
    public Boolean getLoadBalancingBoolean() { return m_loadBalancing; }
    public void setLoadBalancingClientData(String v) { }
    public void setFlowToDisk(int v) { m_flowToDisk = v; }
    public int getFlowToDisk() { return m_flowToDisk; }
    public void setLoginSPI(String v) { }
    public void setEnableCompressionBoolean(Boolean v) { m_compression = v; setUseCompression(Boolean.TRUE.equals(v)); }
    public Boolean getEnableCompressionBoolean() { return m_compression; }
    public void setCompressionFactory(String v) { m_compressionFactory = v; }
    public String getCompressionFactory() { return m_compressionFactory; }
    public void setSocketConnectTimeout(Integer v) { m_socketConnectTimeout = v; }
    public Integer getSocketConnectTimeout() { return m_socketConnectTimeout; }
    public void setClientTransactionBufferSize(Long v) { m_txnBufferSize = v; }
    public Long getClientTransactionBufferSize() { return m_txnBufferSize; }
    public void setDefaultTxnBatchSizeInteger(Integer v) { m_txnBatchSize = v; }
    public int getDefaultTxnBatchSize() { return m_txnBatchSize == null ? 0 : m_txnBatchSize; }

    public void setPrefetchCount(int count)
    {
        getPrefetchPolicy().setAll(count);
    }

    public void setPrefetchThreshold(int threshold)
    {
    }

    /**
     * The connect ID names the connections; each gets a unique client ID that starts with it.
     */
    public void setConnectID(String connectID)
    {
        setClientIDPrefix(connectID);
    }
}
