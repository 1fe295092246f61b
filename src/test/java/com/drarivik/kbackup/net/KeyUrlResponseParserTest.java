package com.drarivik.kbackup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The reply to a contact-photo upload request: where each photo goes, and the account's key. */
@RunWith(RobolectricTestRunner.class)
public class KeyUrlResponseParserTest {

    @Test
    public void readsTheUploadUrlsAndKeyTheServerErrorAndABadBody() {
        KeyUrlResponseParser parser = new KeyUrlResponseParser(null, (byte) 0);

        ExtraParams ok = parser.parse("{\"error\":0,\"secure_key\":\"00ff\",\"data\":["
                + "{\"key\":\"h1\",\"url\":\"http://store.example/h1\"},"
                + "{\"key\":\"h2\",\"url\":null},{\"url\":\"http://store.example/x\"}]}");
        assertEquals(0, ok.getCode());
        // entries without both a key and a url are left out
        assertEquals(Collections.singletonMap("h1", "http://store.example/h1"), ok.getHeaders());
        assertEquals("00ff", ok.getSource());

        ExtraParams refused = parser.parse("{\"error\":5,\"message\":\"quota exceeded\"}");
        assertEquals(5, refused.getCode());
        assertTrue(refused.getHeaders().isEmpty());
        assertNull(refused.getSource());

        assertEquals(-1, parser.parse("").getCode());
    }
}
