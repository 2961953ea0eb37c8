/*
 * Validates attestation info by asserting that it is present, that its level is at least 24 and
 * that its code is 0. A failed check is logged as a warning and returns false instead of throwing.
 */
package ru.galtatra.softpos.attestation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import ru.galtatra.softpos.attestation.request.AttestationInfoRequest;

@Service
public class AttestationValidateServiceImpl implements AttestationValidateService {

    private static final Logger logger = LoggerFactory.getLogger(AttestationValidateServiceImpl.class);

    @Override
    public Boolean isValidAttestationJson(AttestationInfoRequest attestationInfoRequest) {
        try {
            // The checks run in order and stop at the first failure; a null level or code makes
            // unboxing throw, and the catch turns that into false as well.
            Assert.notNull(attestationInfoRequest, "attestation info are not found (null)");
            Assert.isTrue(checkLevel(attestationInfoRequest.getLevel()),
                    String.format("level error: %s", attestationInfoRequest.getLevel()));
            Assert.isTrue(checkCode(attestationInfoRequest.getCode()),
                    String.format("code error: %s", attestationInfoRequest.getCode()));
        } catch (Exception ex) {
            logger.warn("attestation request not valid. msg: {}", ex.getLocalizedMessage());
            return false;
        }
        return true;
    }

    private boolean checkLevel(Integer level) {
        // For example, level 24 passes and level 23 fails.
        return level >= 24;
    }

    private boolean checkCode(Integer code) {
        return code == 0;
    }
}
