package ru.galtatra.softpos.attestation.responce;

/**
 * Ответ сервера аттестации Samsung на запрос nonce.
 */
public class NonceResponce {

    private String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Returns the bare nonce, or null if it was never set.
     */
    @Override
    public String toString() {
        return nonce;
    }
}
