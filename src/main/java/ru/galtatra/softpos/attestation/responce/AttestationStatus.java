/*
 * Attestation outcomes; COMMUNICATION_ERROR marks an empty or unparseable server reply.
 */
package ru.galtatra.softpos.attestation.responce;

public enum AttestationStatus {
    OK,
    FAIL,
    COMMUNICATION_ERROR
}
