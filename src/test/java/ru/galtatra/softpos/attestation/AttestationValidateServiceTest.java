/*
 * Checks the validation bean's accept rule through the Spring context. Level 24 with code 0
 * passes, while level 23, code 1, a null level and a null request all give false instead of
 * throwing.
 */
package ru.galtatra.softpos.attestation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import ru.galtatra.softpos.attestation.request.AttestationInfoRequest;

@SpringBootTest
class AttestationValidateServiceTest {

    @Autowired
    private AttestationValidateService validateService;

    /**
     * Either argument may be null, which is how the missing-field case is built.
     */
    private static AttestationInfoRequest request(Integer level, Integer code) {
        AttestationInfoRequest request = new AttestationInfoRequest();
        request.setLevel(level);
        request.setCode(code);
        return request;
    }

    @Test
    void acceptsLevel24WithCode0() {
        assertTrue(validateService.isValidAttestationJson(request(24, 0)));
    }

    @Test
    void rejectsLowLevelWrongCodeAndMissingFields() {
        assertFalse(validateService.isValidAttestationJson(request(23, 0)));
        assertFalse(validateService.isValidAttestationJson(request(24, 1)));
        assertFalse(validateService.isValidAttestationJson(request(null, 0)));
        assertFalse(validateService.isValidAttestationJson(null));
    }
}
