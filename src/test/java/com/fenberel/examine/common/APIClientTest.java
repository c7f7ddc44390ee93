package com.fenberel.examine.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class APIClientTest extends AppHarness {

    @Test
    public void settingReplacesSchemeHostAndPortAndUnsetLeavesTheUrl() {
        APIClient client = APIClient.getInstance();
        assertEquals(server.url() + "/HealthApi/api/", client.getServer("https://checkup.example/HealthApi/api/"));
        assertEquals(server.url() + "/km-api/v1/", client.getServer("https://203.0.113.10:9090/km-api/v1/"));
        System.clearProperty("examine.server");
        assertEquals("https://203.0.113.10:9090/km-api/v1/", client.getServer("https://203.0.113.10:9090/km-api/v1/"));
    }
}
