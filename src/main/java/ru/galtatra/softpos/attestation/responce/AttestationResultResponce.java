/*
 * Holds the outcome of a Samsung attestation call: a status, a yes/no verdict and the JSON reply.
 * The JSONObject constructor falls back to COMMUNICATION_ERROR with an error message on any parse
 * failure. The String constructor lets parse errors propagate and maps only an empty object to
 * COMMUNICATION_ERROR.
 */
package ru.galtatra.softpos.attestation.responce;

import org.json.JSONObject;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class AttestationResultResponce {

    public static final String JSON_STATUS_PARAMETER = "status";
    public static final String JSON_ERROR_MESSAGE_PARAMETER = "errMsg";
    public static final String JSON_VERDICT_RESPONSE_FIELD = "verdict";
    public static final String VERDICT_YES_VALUE = "Yes";
    public static final String VERDICT_NO_VALUE = "No";

    private AttestationStatus status;
    /**
     * Информация возвращаемая сервисом аттестации Samsung "как есть"
     */
    private JSONObject jsonResult;
    private boolean verdict;

    /**
     * Создание модели AttestationResultResponce.
     *
     * @param samsungAttestationResult JSONObject с данными от Samsung {status, verdict}
     */
    public AttestationResultResponce(JSONObject samsungAttestationResult) {
        try {
            // The status must exactly name an AttestationStatus constant, such as OK; a missing
            // key, a non-string value or an unknown name throws and is handled by the catch below.
            this.status = AttestationStatus.valueOf(samsungAttestationResult.getString(JSON_STATUS_PARAMETER));
            String strVerdict = samsungAttestationResult.getString(JSON_VERDICT_RESPONSE_FIELD);
            // Only the exact string Yes gives true; No, any other value or a different letter case
            // gives false.
            this.verdict = VERDICT_YES_VALUE.equals(strVerdict);
            this.jsonResult = samsungAttestationResult;
        } catch (Exception e) {
            this.status = AttestationStatus.COMMUNICATION_ERROR;
            this.verdict = false;
            // The original JSON is replaced by a single errMsg entry holding the exception's
            // message.
            this.jsonResult = new JSONObject().put(JSON_ERROR_MESSAGE_PARAMETER, e.getLocalizedMessage());
        }
    }

    /**
     * Создание модели AttestationResultResponce.
     *
     * @param samsungAttestationResponce строка с данными аттестации Samsung
     */
    public AttestationResultResponce(@NonNull String samsungAttestationResponce) {
        Assert.isTrue(!StringUtils.isEmpty(samsungAttestationResponce), "Samsung attestation response empty!");
        this.jsonResult = new JSONObject(samsungAttestationResponce);
        // A reply of {} gives COMMUNICATION_ERROR and a false verdict; a blank string never
        // reaches this point because of the assertion above.
        if (this.jsonResult.isEmpty()) {
            this.status = AttestationStatus.COMMUNICATION_ERROR;
            this.verdict = false;
        } else {
            String strVerdict = this.jsonResult.getString(JSON_VERDICT_RESPONSE_FIELD);
            this.verdict = VERDICT_YES_VALUE.equals(strVerdict);
            // Here a missing key, a non-string status or an unknown name throws out of the
            // constructor; {"status":"OK","verdict":"Yes"} gives OK and true.
            this.status = AttestationStatus.valueOf((String) this.jsonResult.get(JSON_STATUS_PARAMETER));
        }
    }
    public AttestationStatus getStatus() {
        return status;
    }

    public void setStatus(AttestationStatus status) {
        this.status = status;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }

    public boolean isVerdict() {
        return verdict;
    }
}
