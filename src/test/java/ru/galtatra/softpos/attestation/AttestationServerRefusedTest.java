package ru.galtatra.softpos.attestation;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;

@SpringBootTest
class AttestationServerRefusedTest {

    private static HttpServer server;

    @Autowired
    private AttestationSamsungManager samsungManager;

    @DynamicPropertySource
    static void knoxServer(DynamicPropertyRegistry registry) throws IOException {
        server = AttestationSamsungManagerTest.startKnox(registry, "server-key", "wrong-key");
        // Binding port 0 and closing the socket again gives a port that was just free, so
        // connecting there is expected to be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        registry.add("attestation.server.blobs", () -> "http://localhost:" + closedPort + "/blobs");
    }

    @AfterAll
    static void stopKnox() {
        server.stop(0);
    }

    @Test
    void refusedKeyFailsTheNonceRequest() {
        assertThrows(AttestationValidException.class, samsungManager::requestNonceFromSamsungAttestationServer);
    }

    @Test
    void unreachableBlobServerFailsTheAttestation() {
        assertThrows(AttestationValidException.class,
                () -> samsungManager.requestBlobFromSamsungAttestationServer("nonce", "YmxvYg=="));
    }
}
