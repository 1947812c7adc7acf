/*
 * Round-trips a SequenceMap through serialize and the string constructor, checking that each
 * capsule, keyed by endpoint reference, keeps its ID, sequence number, context and RM endpoint
 * URL. It also reads a hand-written serialized form, expects a null string to give an empty map,
 * and expects malformed XML to throw WSRMException.
 */
package com.bradetec.xqimpl.ws.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.ws.rm.WSRMException;
import com.bradetec.xqimpl.ws.addressing.WSEndpointReferenceImpl;

import org.junit.Test;

public class SequenceMapTest
{
    @Test
    public void aSerializedMapRestoresItsSequences() throws Exception
    {
        SequenceMap map = new SequenceMap();
        SequenceCapsule capsule = new SequenceCapsule("urn:seq-9", "http://client/reply");
        capsule.setSequenceContext(new SequenceContext("Proc"));
        // A new capsule starts at number 0 (asserted at 140), and each getNext is one higher, so
        // the stored capsule is number 2; the assertions expect the context set on the first
        // capsule to carry over to it.
        map.putSequence(new WSEndpointReferenceImpl("http://client/reply"), capsule.getNext().getNext());
        map.putSequence(new WSEndpointReferenceImpl("http://other/reply"), new SequenceCapsule("urn:seq-8", "http://other/reply"));

        SequenceMap restored = new SequenceMap(map.serialize());
        assertEquals(2, restored.size());
        SequenceCapsule back = (SequenceCapsule)restored.getSequence(new WSEndpointReferenceImpl("http://client/reply"));
        assertEquals("urn:seq-9", back.getSequenceID());
        assertEquals(2, back.getSequenceNumber());
        assertEquals(3, back.getNext().getSequenceNumber());
        // SequenceContext is compared by equals, so the restored context need only match by value.
        assertEquals(new SequenceContext("Proc"), back.getSequenceContext());
        assertEquals("http://client/reply", back.getRMEndpointURL());
        assertEquals(0, restored.getSequence(new WSEndpointReferenceImpl("http://other/reply")).getSequenceNumber());
        // A null serialized form gives an empty map, not an error.
        assertTrue(new SequenceMap((String)null).isEmpty());
    }

    @Test
    public void aUrlWithSeveralQueryParametersRoundTrips() throws Exception
    {
        // The ampersand and the quotes must survive escaping when the URL is written into the
        // serialized XML.
        String url = "http://client/reply?a=1&b=\"2\"";
        SequenceMap map = new SequenceMap();
        map.putSequence(new WSEndpointReferenceImpl("http://client/reply"), new SequenceCapsule("urn:seq-7", url));
        SequenceMap restored = new SequenceMap(map.serialize());
        assertEquals(url, ((SequenceCapsule)restored.getSequence(new WSEndpointReferenceImpl("http://client/reply"))).getRMEndpointURL());
    }

    @Test
    public void aSequenceKeyedByItsUrlIsWrittenAgain() throws Exception
    {
        // In the hand-written form, each sequence holds its url key and a capsule whose nr
        // attribute is the sequence number; it is serialized and read back, and nr 4 is expected
        // to survive.
        SequenceMap map = new SequenceMap("<sequencemap><sequence><url>http://client/reply</url>"
            + "<capsule id='urn:seq-5' nr='4' url='http://client/reply'/></sequence></sequencemap>");
        assertEquals(4, new SequenceMap(map.serialize()).getSequence(new WSEndpointReferenceImpl("http://client/reply")).getSequenceNumber());
    }

    @Test(expected = WSRMException.class)
    public void aBadSerializedMapIsAnError() throws Exception
    {
        // The elements are never closed.
        new SequenceMap("<sequencemap><sequence>");
    }
}
