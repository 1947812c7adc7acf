/*
 * Checks step caching in processes and the cache manager behind it. One test runs a process whose
 * single step calls the Count service under a cache keyed by the sku header, and counts how often
 * the service really runs. The other tests use CachingDefinition and CacheManager directly.
 */
package com.bradetec.esb.process.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.progress.utilities.cache.engine.CacheKey;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.TextMessage;

import org.junit.Test;

/**
 * The caches of process steps.
 */
public class CachingTest
{
    /**
     * Static so that the service instance created by the container and the test share it. It is
     * never reset, so the expected count holds only while no other test runs Count in the same
     * JVM.
     */
    private static final AtomicInteger s_runs = new AtomicInteger();

    /**
     * Counts its runs and passes each message on.
     */
    public static class Count implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        public void service(XQServiceContext ctx)
        {
            s_runs.incrementAndGet();
            ctx.addOutgoing(ctx.getNextIncoming());
        }

        public void destroy()
        {
        }
    }

    @Test
    public void aCachedStepRunsItsServiceOncePerValidKey() throws Exception
    {
        File definition = File.createTempFile("cached", ".xml");
        definition.deleteOnExit();
        // The cache key is the message's sku header, with keyContext 'step'.
        Files.writeString(definition.toPath(), "<process><exit type='ENDPOINT' endpoint_ref='Cached.Exit'/><step name='c'>"
            + "<endpoint type='SERVICE' endpoint_ref='Count'/><cache name='Prices' key=\"${esbmsg.headers['sku']}\" keyContext='step'/></step></process>");
        ContainerFixture fixture = new ContainerFixture(ContainerFixture.endpoint("Cached.Entry") + ContainerFixture.endpoint("Cached.Exit")
            + "<service name='Count' class='" + Count.class.getName() + "'/>"
            + "<process name='Cached' definition='" + definition + "' entry='Cached.Entry'/>");
        try
        {
            // Trace of the expected count: "1" runs the service, the second "1" is answered from
            // the cache, "2" runs, and each null sku runs again because it gives no valid key to
            // cache under. That makes 1 + 0 + 1 + 1 + 1 = 4 runs.
            for (String sku : new String[] { "1", "1", "2", null, null })
            {
                TextMessage message = fixture.text("price of " + sku);
                message.setStringProperty("sku", sku);
                fixture.send("Cached.Entry", message);
                // Every message must still come out with its own text, whether the service ran or
                // the cache answered.
                assertEquals("price of " + sku, ((TextMessage)fixture.receive("Cached.Exit", 5000)).getText());
            }
            assertEquals(4, s_runs.get());
        }
        finally
        {
            fixture.stop();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownKeyIdNamesNoCache()
    {
        // A definition with no references added knows no key id, so this lookup must throw.
        new CachingDefinition().getCacheNameForKey("unknown");
    }

    @Test
    public void aPolicyFileSetsTheTimeToLive() throws Exception
    {
        CachingDefinition caching = new CachingDefinition();
        caching.addCacheReferences(new CacheReferences("Short", "${'k'}", "none", "k"));
        CacheManager manager = new CacheManager();
        manager.setupCaches(caching, new XQParametersImpl());
        try
        {
            // The three CacheKey("a", null) objects are separate instances, so they must compare
            // as equal keys for the get to find the entry.
            manager.putEntry("Short", new CacheKey("a", null), "value");
            assertEquals("value", manager.getEntry("Short", new CacheKey("a", null)));
            // The entry must be gone after 2.1 seconds, so the time to live in force for cache
            // Short has to be shorter than that.
            Thread.sleep(2100);
            assertNull(manager.getEntry("Short", new CacheKey("a", null)));
        }
        finally
        {
            // Runs in finally so the manager's caches are shut down even when an assertion fails.
            manager.shutdown();
        }
    }
}
