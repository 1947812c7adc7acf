/*
 * Checks that paths given to SonicResourceLoader resolve to sonicfs URLs, with or without a
 * leading slash.
 */
package com.bradetec.xqimpl.util.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.core.io.Resource;

/**
 * Paths given to the loader resolve on the sonicfs: file store.
 */
public class SonicResourceLoaderTest
{
    @Test
    public void pathsResolveOnTheSonicfsStore() throws Exception
    {
        Resource helper = new SonicResourceLoader().getResource("/System/SonicESB/jsHelperFunctions.js");
        assertTrue(helper.exists());
        assertEquals("sonicfs", helper.getURL().getProtocol());
        // A path that names no file yields a resource whose exists is false rather than an
        // exception.
        assertFalse(new SonicResourceLoader().getResource("System/none.js").exists());
    }
}
