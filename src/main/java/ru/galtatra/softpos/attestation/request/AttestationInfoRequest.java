/*
 * Carries two nullable Integer fields, level and code, with plain getters and setters; the
 * validation tests and the example each build one.
 */
package ru.galtatra.softpos.attestation.request;

/**
 * Поля аттестации, которые присылает устройство.
 */
public class AttestationInfoRequest {

    private Integer level;
    private Integer code;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
