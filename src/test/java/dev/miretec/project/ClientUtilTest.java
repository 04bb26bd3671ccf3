/*
 * Checks how ClientUtil.getClientIp picks the client address from a mock server request. A
 * forwarded header wins, and its first comma-separated entry is answered; without that header the
 * remote socket address is used.
 */
package dev.miretec.project;

import static org.assertj.core.api.Assertions.assertThat;

import dev.miretec.framework.utils.ClientUtil;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.reactive.function.server.MockServerRequest;

/**
 * The client address: the first of a forwarded list, else the remote address as written.
 */
class ClientUtilTest {

    @Test
    void theClientIpIsTheFirstForwardedAddressElseTheRemoteOne() {
        // Two entries are sent, and only the leading one comes back.
        assertThat(ClientUtil.getClientIp(MockServerRequest.builder()
                .header("x-forwarded-for", "203.0.113.7, 10.0.0.1").build())).isEqualTo("203.0.113.7");
        // There is no forwarded header here, so the host of the remote address is answered without
        // its port.
        assertThat(ClientUtil.getClientIp(MockServerRequest.builder()
                .remoteAddress(new InetSocketAddress("127.0.0.1", 4000)).build())).isEqualTo("127.0.0.1");
    }
}
