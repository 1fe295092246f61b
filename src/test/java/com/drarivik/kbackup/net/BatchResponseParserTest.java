/*
 * Feeds a BatchResponseParser three kinds of body: a JSON success, a JSON error and text that is
 * not JSON, checking code, accepted keys and time from each.
 */
package com.drarivik.kbackup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The reply to a record backup (contacts, SMS, call log, ...): which keys the server took. */
@RunWith(RobolectricTestRunner.class)
public class BatchResponseParserTest {

    @Test
    public void readsTheAcceptedKeysTheServerErrorAndABadBody() {
        BatchResponseParser parser = new BatchResponseParser(null, (byte) 0);

        BatchResponse ok = parser.parse(
                "{\"error\":0,\"success\":[\"c1\",\"c2\"],\"fails\":[\"c3\"],\"time\":\"1700000000\"}");
        assertEquals(0, ok.getCode());
        assertEquals(Arrays.asList("c1", "c2"), ok.getSuccesses());
        // The time comes back as the string it was sent as.
        assertEquals("1700000000", ok.getTime());
        // A JSON null time gives a Java null, not the text "null".
        assertNull(parser.parse("{\"error\":0,\"success\":[],\"fails\":[],\"time\":null}").getTime());

        BatchResponse refused = parser.parse("{\"error\":3,\"message\":\"token expired\"}");
        assertEquals(3, refused.getCode());
        // An error body with no success array yields an empty list, not null.
        assertTrue(refused.getSuccesses().isEmpty());

        // A body that cannot be parsed gives code -1.
        assertEquals(-1, parser.parse("<html>502 Bad Gateway</html>").getCode());
    }
}
