/*
 * Checks, without Spring, how the result object turns a JSON answer into status, verdict and kept
 * JSON, whether the answer comes as a JSONObject or a string.
 */
package ru.galtatra.softpos.attestation.responce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AttestationResultResponceTest {

    @Test
    void readsStatusAndVerdictFromJsonObject() {
        // Status "OK" with verdict "Yes" reads as true, and the same JSON comes back from
        // getJsonResult.
        JSONObject answer = new JSONObject().put("status", "OK").put("verdict", "Yes");
        AttestationResultResponce result = new AttestationResultResponce(answer);
        assertEquals(AttestationStatus.OK, result.getStatus());
        assertTrue(result.isVerdict());
        assertEquals(answer, result.getJsonResult());
    }

    @Test
    void jsonObjectWithoutFieldsIsCommunicationError() {
        // An object with neither field counts as a communication error with verdict false, and an
        // errMsg field appears in the kept JSON.
        AttestationResultResponce result = new AttestationResultResponce(new JSONObject());
        assertEquals(AttestationStatus.COMMUNICATION_ERROR, result.getStatus());
        assertFalse(result.isVerdict());
        assertTrue(result.getJsonResult().has("errMsg"));
    }

    @Test
    void emptyStringAnswerIsCommunicationError() {
        // The string "{}" behaves like an empty JSONObject.
        AttestationResultResponce result = new AttestationResultResponce("{}");
        assertEquals(AttestationStatus.COMMUNICATION_ERROR, result.getStatus());
        assertFalse(result.isVerdict());
    }

    @Test
    void verdictNoIsNegative() {
        // FAIL is a status of its own, apart from COMMUNICATION_ERROR.
        AttestationResultResponce result = new AttestationResultResponce("{\"status\":\"FAIL\",\"verdict\":\"No\"}");
        assertEquals(AttestationStatus.FAIL, result.getStatus());
        assertFalse(result.isVerdict());
    }
}
