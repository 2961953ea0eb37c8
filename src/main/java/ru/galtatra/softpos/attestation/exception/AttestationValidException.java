/*
 * Checked exception used to report failed nonce or attestation requests, with constructors for a
 * message, a cause, or both.
 */
package ru.galtatra.softpos.attestation.exception;

public class AttestationValidException extends Exception {

    public AttestationValidException(String message) {
        super(message);
    }

    public AttestationValidException(String message, Throwable cause) {
        super(message, cause);
    }

    public AttestationValidException(Throwable cause) {
        super(cause);
    }
}
