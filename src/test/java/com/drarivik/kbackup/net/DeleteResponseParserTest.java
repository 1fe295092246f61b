/*
 * Checks DeleteResponseParser on a success body, an error body and a non-JSON body;
 * parseResponse's result is cast to DeleteResult to read the deleted keys and time.
 */
package com.drarivik.kbackup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The reply to deleting backed-up records from the cloud: which ones went. */
@RunWith(RobolectricTestRunner.class)
public class DeleteResponseParserTest {

    @Test
    public void readsTheDeletedKeysTheServerErrorAndABadBody() {
        DeleteResponseParser parser = new DeleteResponseParser(null);

        DeleteResult ok = (DeleteResult) parser.parseResponse(
                "{\"error\":0,\"success\":[\"s1\",\"s2\"],\"fails\":[],\"time\":\"1700000001\"}");
        assertEquals(0, ok.getCode());
        assertEquals(Arrays.asList("s1", "s2"), ok.getSuccesses());
        assertEquals("1700000001", ok.getTime());

        // The server's error number is passed through as the code.
        DeleteResult refused = (DeleteResult) parser.parseResponse("{\"error\":4,\"message\":\"no such user\"}");
        assertEquals(4, refused.getCode());
        // Without a success array the list is empty, not null.
        assertTrue(refused.getSuccesses().isEmpty());

        // The bad-body check reads the code without a cast.
        assertEquals(-1, parser.parseResponse("not json").getCode());
    }
}
