package com.drarivik.kbackup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The reply to a file upload request: the storage URL for each file the server still lacks. */
@RunWith(RobolectricTestRunner.class)
public class MapResponseParserTest {

    @Test
    public void readsTheUrlPerMd5TheServerErrorAndABadBody() {
        MapResponseParser parser = new MapResponseParser(null, (byte) 0);

        MapResponse ok = parser.parse("{\"error\":0,\"data\":["
                + "{\"md5\":\"9e107d9d372bb6826bd81d3542a419d6\",\"url\":\"http://store.example/a\"},"
                + "{\"md5\":\"e4d909c290d0fb1ca068ffaddf22cbd0\",\"url\":\"\"},"
                + "{\"md5\":null,\"url\":\"http://store.example/b\"}]}");
        assertEquals(0, ok.getCode());
        // entries without both an md5 and a url are left out
        assertEquals(Collections.singletonMap("9e107d9d372bb6826bd81d3542a419d6", "http://store.example/a"),
                ok.getPairs());

        MapResponse refused = parser.parse("{\"error\":7,\"message\":\"bad vc\"}");
        assertEquals(7, refused.getCode());
        assertTrue(refused.getPairs().isEmpty());

        assertEquals(-1, parser.parse("{\"error\":").getCode());
    }
}
