/*
 * Checks APIClient on its own, without screens. One test covers how the examine.server property
 * rewrites a back-end URL. The other checks that an accession-number request made without a URL
 * gets its reply through a Handler message.
 */
package com.fenberel.examine.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class APIClientTest extends AppHarness {

    /**
     * getServer keeps the path and replaces scheme, host and port with the property's value, even
     * for an address with an IP and a port. Once the property is cleared, the URL comes back
     * unchanged.
     */
    @Test
    public void settingReplacesSchemeHostAndPortAndUnsetLeavesTheUrl() {
        APIClient client = APIClient.getInstance();
        assertEquals(server.url() + "/HealthApi/api/", client.getServer("https://checkup.example/HealthApi/api/"));
        assertEquals(server.url() + "/km-api/v1/", client.getServer("https://203.0.113.10:9090/km-api/v1/"));
        System.clearProperty("examine.server");
        assertEquals("https://203.0.113.10:9090/km-api/v1/", client.getServer("https://203.0.113.10:9090/km-api/v1/"));
    }

    @Test
    public void accessionNumbersAskedWithoutAUrlGoToTheHealthApi() throws Exception {
        // The reply is copied with Message.obtain because the Looper recycles the original Message
        // once the callback returns.
        Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper(), m -> { reply[0] = Message.obtain(m); return true; });
        // arg1 of the reply carries the result code and obj carries the body text, which should
        // list ACC310001 for this barcode.
        APIClient.getInstance().getAccNo(handler.obtainMessage(ManagerDefine.FG_MSG_ACCNO), "B26121701");
        waitFor(() -> reply[0] != null);
        assertEquals(APIClient.RCODE_SUCCESS, reply[0].arg1);
        assertTrue((String) reply[0].obj, ((String) reply[0].obj).contains("ACC310001"));
    }
}
