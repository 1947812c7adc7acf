/*
 * Runs a two-step process across two containers on one broker. The first container hosts A and
 * declares B only by its entry endpoint. The second container is started from its own
 * configuration file in a separate class loader, and hosts B as an Append service with the same
 * process definition. A message sent to Across.Entry must arrive at Across.Exit as "x-a-b", with
 * the step header "Across:b" written by B in the second container.
 */
package com.bradetec.esb.itinerary.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.service.XQContainer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.jms.TextMessage;

import org.junit.Test;

/**
 * A process whose second step's service runs only in a second container on the same broker. The
 * second container runs in a class loader of its own, as it would in a JVM of its own.
 */
public class ProcessAcrossContainersTest
{
    /**
     * Both containers run Append; the second one loads its own copy of the class through its own
     * loader.
     */
    private static final String APPEND = ItineraryEngineTest.Append.class.getName();

    @Test
    public void theSecondContainerGoesOnWithTheProcessAtItsStep() throws Exception
    {
        File definition = File.createTempFile("across", ".xml");
        definition.deleteOnExit();
        Files.writeString(definition.toPath(), "<process><exit type='ENDPOINT' endpoint_ref='Across.Exit'/>"
            + "<step name='a'><endpoint type='SERVICE' endpoint_ref='A'/></step>"
            + "<step name='b'><endpoint type='SERVICE' endpoint_ref='B'/></step></process>");
        String endpoints = ContainerFixture.endpoint("B.Entry") + ContainerFixture.endpoint("Across.Exit");
        ContainerFixture first = new ContainerFixture(endpoints + ContainerFixture.endpoint("Across.Entry")
            + "<service name='A' class='" + APPEND + "'><param name='suffix'>-a</param></service>"
            + "<service name='B' entry='B.Entry'/>"
            + "<process name='Across' definition='" + definition + "' entry='Across.Entry'/>");
        File config = File.createTempFile("second", ".xml");
        config.deleteOnExit();
        // The second container connects to the first one's broker by its URL and repeats the
        // shared endpoints.
        Files.writeString(config.toPath(), "<container name='second'><connection name='broker' url='" + first.url + "'/>" + endpoints
            + "<service name='B' class='" + APPEND + "' entry='B.Entry'><param name='suffix'>-b</param></service>"
            + "<process name='Across' definition='" + definition + "'/></container>");
        // The test's class path becomes the URL list for the second container's loader.
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader own = Thread.currentThread().getContextClassLoader();
        // With the platform loader as parent, the application classes are loaded afresh instead of
        // being shared with this test's loader.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()))
        {
            // The context loader is switched only while the second container starts, so its
            // lookups use the new loader; it is restored right after.
            Thread.currentThread().setContextClassLoader(loader);
            // Reflection is needed because XQContainer from the new loader is a different class
            // from the one this test sees; its static start takes the configuration path.
            Object second = loader.loadClass(XQContainer.class.getName()).getMethod("start", String.class).invoke(null, config.getPath());
            Thread.currentThread().setContextClassLoader(own);
            try
            {
                first.send("Across.Entry", first.text("x"));
                TextMessage out = (TextMessage)first.receive("Across.Exit", 5000);
                assertNotNull(out);
                assertEquals("x-a-b", out.getText());
                assertEquals("Across:b", out.getStringProperty("step"));
            }
            finally
            {
                // The second container is stopped through reflection before the first, and the
                // context loader is restored even if an assertion failed.
                second.getClass().getMethod("stop").invoke(second);
                first.stop();
                Thread.currentThread().setContextClassLoader(own);
            }
        }
    }
}
