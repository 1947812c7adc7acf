/*
 * Stand-in for the message broker, which cannot be had: starts an Apache ActiveMQ broker on
 * localhost, on the port that the system property broker.port gives (61616 by default), without
 * persistence. It runs until the process is stopped.
 */
package progress.message.broker;

import org.apache.activemq.broker.BrokerService;

public class Broker
{
    public static void main(String[] args) throws Exception
    {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("localhost");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + Integer.getInteger("broker.port", 61616));
        broker.start();
        broker.waitUntilStopped();
    }
}
