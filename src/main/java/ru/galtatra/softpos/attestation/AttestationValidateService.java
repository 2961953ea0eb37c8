/*
 * Decides whether attestation info sent in a request has an accepted level and code.
 */
package ru.galtatra.softpos.attestation;

import ru.galtatra.softpos.attestation.request.AttestationInfoRequest;

public interface AttestationValidateService {
    Boolean isValidAttestationJson(AttestationInfoRequest attestationInfoRequest);
}
