/*
 * Runs endpoints over a JCA connection to a file adapter loaded from a packaged archive, inside a
 * container on an embedded broker. It also tests the connection and listener pieces on their own.
 * The class setup makes a temp directory and declares three connection types: a working one, one
 * with a spec version expected to be unsupported, and one whose descriptor path the test expects
 * to be absent. It wires a Writer service that sends messages out as files and a Reader service
 * that brings files in as messages. The remaining tests build a connection, listener factories and
 * adapter proxies by hand.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.adapter.XQMessageAdapter;
import com.bradetec.xq.adapter.XQNotDeliveredException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.endpoint.container.DispatcherMessageListenerFactory;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Endpoints on a connection to the stand-in file adapter, deployed from its RAR, in a container
 * on an embedded broker.
 */
public class JCAEndpointTest
{
    /**
     * URI of the adapter archive, used both as the connection types' rar attribute and as a class
     * loader URL.
     */
    private static final String RAR = new File("target/esb-runtime-1.0-SNAPSHOT-file-adapter.jar").toURI().toString();
    private static File s_directory;
    private static ContainerFixture s_fixture;

    /**
     * Endpoint XML bound to a named connection. The folder is resolved under the connection's
     * directory, as the first test's out folder shows.
     */
    private static String fileEndpoint(String name, String connection, String folder)
    {
        return "<endpoint name='" + name + "' connection='" + connection + "'><param name='messageAdapter'>fileadapter.FileMessageAdapter</param>"
            + "<param name='folder'>" + folder + "</param></endpoint>";
    }

    /**
     * A bean with several setters of one name.
     */
    public static class Bean
    {
        /**
         * Only the String setter assigns this, so the test can tell which overload was picked.
         */
        private String m_value;

        /**
         * The numeric overloads do nothing; if either were chosen, m_value would stay null.
         */
        public void setValue(int value)
        {
        }

        public void setValue(long value)
        {
        }

        public void setValue(String value)
        {
            m_value = value;
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        s_directory = Files.createTempDirectory("files").toFile();
        // Only the files connection gets a directory. The future and broken connections exist only
        // to be refused when their endpoints are fetched.
        s_fixture = new ContainerFixture("<connectionType name='Files' specVersion='JCA Interim' rar='" + RAR + "' descriptor='fileadapter/ra.xml'/>"
            + "<connectionType name='Future' specVersion='JCA 9' rar='" + RAR + "' descriptor='fileadapter/ra.xml'/>"
            + "<connectionType name='Broken' specVersion='JCA Interim' rar='" + RAR + "' descriptor='fileadapter/none.xml'/>"
            + "<connection name='files' type='Files'><param name='directory'>" + s_directory + "</param></connection>"
            + "<connection name='future' type='Future'/><connection name='broken' type='Broken'/>"
            + fileEndpoint("Files.Out", "files", "out") + fileEndpoint("Files.In", "files", "in")
            + fileEndpoint("Future.Out", "future", "out") + fileEndpoint("Broken.Out", "broken", "out")
            + ContainerFixture.endpoint("Writer.Entry") + ContainerFixture.endpoint("Reader.Exit")
            + "<service name='Writer' class='com.bradetec.xqimpl.service.XQDefaultService' entry='Writer.Entry' exit='Files.Out'/>"
            + "<service name='Reader' class='com.bradetec.xqimpl.service.XQDefaultService' entry='Files.In' exit='Reader.Exit'/>");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    @Test
    public void messagesGoOutAsFilesAndFilesComeInAsMessages() throws Exception
    {
        s_fixture.send("Writer.Entry", s_fixture.text("to a file"));
        File out = new File(s_directory, "out");
        File[] written = null;
        // The file is written asynchronously, so the loop polls up to 50 times at 100 ms, about 5
        // s, until a .msg file appears.
        for (int i = 0; i < 50 && (written == null || written.length == 0); i++)
        {
            Thread.sleep(100);
            written = out.listFiles(file -> file.getName().endsWith(".msg"));
        }
        assertEquals(1, written.length);
        assertEquals("to a file", Files.readString(written[0].toPath()));

        // Dropping a file into the in folder should make the Reader emit it as a message, with the
        // file's name in the fileName property.
        Files.writeString(new File(s_directory, "in/order.txt").toPath(), "from a file");
        TextMessage in = (TextMessage)s_fixture.receive("Reader.Exit", 5000);
        assertNotNull(in);
        assertEquals("from a file", in.getText());
        assertEquals("order.txt", in.getStringProperty("fileName"));
    }

    @Test
    public void aConnectionOfAnUnknownSpecVersionOrWithoutItsDescriptorIsRefused() throws Exception
    {
        for (String endpoint : new String[] { "Future.Out", "Broken.Out" })
        {
            try
            {
                // The fixture started with these connections declared, so their faults are
                // expected only when the endpoint is fetched.
                EndpointManager.getInstance().getEndpoint(endpoint);
                fail(endpoint);
            }
            catch (XQEndpointCreationException e)
            {
                // Each endpoint has its own expected fragment: the spec version for Future and the
                // descriptor for Broken.
                assertTrue(e.getMessage(), e.getMessage().contains(endpoint.startsWith("Future") ? "Unsupported JCA Specification Version" : "Deployment Descriptor"));
            }
        }
    }

    @Test
    public void aPropertyOfAClassTypeFindsItsSetterAmongOthersOfTheSameName() throws Exception
    {
        // A loader with no URLs of its own delegates to the test's loader.
        JCAConnection connection = new JCAConnectionFactory(new URLClassLoader(new URL[0], getClass().getClassLoader()), XQLogImpl.getInstance(),
            new XQMessageFactoryImpl()).createConnection(XQConfigManager.getInstance(null).lookupEndpointConfig("Files.Out"), new JCAConnectionManager());
        Bean bean = new Bean();
        // The type name java.lang.String selects the String overload out of the three setValue
        // methods.
        connection.setBeanProperty("value", bean, "x", "java.lang.String");
        assertEquals("x", bean.m_value);
    }

    @Test(expected = XQNotDeliveredException.class)
    public void aNativeMessageThatTheAdapterCannotConvertIsNotDelivered() throws Exception
    {
        // This listener only acknowledges; the test expects the failure to come before it is
        // reached.
        IXQMessageListener listener = new IXQMessageListener()
        {
            public String getQoS()
            {
                return "BEST_EFFORT";
            }

            public void onMessage(XQMessageInternal message, QOSCallback callback)
            {
                callback.acknowledge();
            }
        };
        ClassLoader rar = new URLClassLoader(new URL[] { new URL(RAR) }, getClass().getClassLoader());
        XQMessageAdapter adapter = (XQMessageAdapter)rar.loadClass("fileadapter.FileMessageAdapter").getDeclaredConstructor().newInstance();
        // A plain Object is not a message the adapter can convert, so onMessage is expected to
        // throw XQNotDeliveredException.
        new DispatcherMessageListenerFactory(listener, adapter).createListener().onMessage(new Object(), null);
    }

    @Test
    public void aPartOfAnAdapterMessageThatIsNotInternalReadsAsANode() throws Exception
    {
        XQMessage message = new XQMessageFactoryImpl().createMessage();
        message.addPart(message.createPart("<order>1</order>", "text/xml"));
        ClassLoader loader = getClass().getClassLoader();
        // For any call, the adapter proxy returns an XQMessage proxy that forwards every method to
        // the real message. The listener therefore receives a message that is not the internal
        // implementation.
        XQMessageAdapter adapter = (XQMessageAdapter)Proxy.newProxyInstance(loader, new Class[] { XQMessageAdapter.class },
            (adapterProxy, adapterMethod, adapterArgs) -> Proxy.newProxyInstance(loader, new Class[] { XQMessage.class },
                (proxy, method, args) -> method.invoke(message, args)));
        // One-slot holder that lets the anonymous listener hand its result back to the test.
        String[] read = new String[1];
        IXQMessageListener listener = new IXQMessageListener()
        {
            public String getQoS()
            {
                return "BEST_EFFORT";
            }

            public void onMessage(XQMessageInternal wrapped, QOSCallback callback)
            {
                try
                {
                    // Part 0 read as a node gives the string value of <order>1</order>, which is
                    // "1".
                    read[0] = wrapped.getPartAsNodeInfo(0, false).getStringValue();
                }
                catch (XQMessageException e)
                {
                    // onMessage cannot throw the checked XQMessageException, so it is wrapped in
                    // an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }
        };
        new DispatcherMessageListenerFactory(listener, adapter).createListener().onMessage(new Object(), null);
        assertEquals("1", read[0]);
    }
}
