package ru.galtatra.softpos.attestation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;
import knox.KnoxAttestationServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;
import ru.galtatra.softpos.attestation.responce.AttestationStatus;

@SpringBootTest
class AttestationSamsungManagerTest {

    private static HttpServer server;

    @Autowired
    private AttestationSamsungManager samsungManager;

    /**
     * Starts the Knox stand-in on a free port and points the three settings at it.
     */
    static HttpServer startKnox(DynamicPropertyRegistry registry, String serverKey, String clientKey) throws IOException {
        HttpServer knox = KnoxAttestationServer.start(0, serverKey);
        String base = "http://localhost:" + knox.getAddress().getPort();
        // Each setting is registered as a supplier, and base is built once and captured by all
        // three.
        registry.add("attestation.server.nonces", () -> base + "/nonces");
        registry.add("attestation.server.blobs", () -> base + "/blobs");
        registry.add("attestation.key", () -> clientKey);
        return knox;
    }

    @DynamicPropertySource
    static void knoxServer(DynamicPropertyRegistry registry) throws IOException {
        // The static field keeps the server for stopKnox after this registration callback returns.
        server = startKnox(registry, "test-key", "test-key");
    }

    @AfterAll
    static void stopKnox() {
        server.stop(0);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void blobCarryingTheNonceGetsPositiveVerdict() throws AttestationValidException {
        String nonce = samsungManager.requestNonceFromSamsungAttestationServer().getNonce();
        assertFalse(nonce.isEmpty());
        // The "knox:" prefix shows the blob only has to contain the nonce, not equal it.
        AttestationResultResponce result = samsungManager.requestBlobFromSamsungAttestationServer(nonce,
                base64("knox:" + nonce));
        assertEquals(AttestationStatus.OK, result.getStatus());
        assertTrue(result.isVerdict());
    }

    @Test
    void blobWithoutTheNonceGetsNegativeVerdict() throws AttestationValidException {
        String nonce = samsungManager.requestNonceFromSamsungAttestationServer().getNonce();
        assertFalse(samsungManager.requestBlobFromSamsungAttestationServer(nonce, base64("other bytes")).isVerdict());
    }

    @Test
    void usedNonceIsRefusedWithServerReason() throws AttestationValidException {
        String nonce = samsungManager.requestNonceFromSamsungAttestationServer().getNonce();
        // This first submission uses up the nonce; its verdict is not checked.
        samsungManager.requestBlobFromSamsungAttestationServer(nonce, base64(nonce));
        AttestationValidException e = assertThrows(AttestationValidException.class,
                () -> samsungManager.requestBlobFromSamsungAttestationServer(nonce, base64(nonce)));
        assertTrue(e.getMessage().contains("nonce already used"), e.getMessage());
    }

    @Test
    void emptyBlobIsRejectedBeforeTheServer() throws AttestationValidException {
        String nonce = samsungManager.requestNonceFromSamsungAttestationServer().getNonce();
        // IllegalArgumentException is expected here, not the AttestationValidException the other
        // server failures raise.
        assertThrows(IllegalArgumentException.class,
                () -> samsungManager.requestBlobFromSamsungAttestationServer(nonce, ""));
    }
}
