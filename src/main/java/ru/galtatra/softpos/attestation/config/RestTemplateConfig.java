package ru.galtatra.softpos.attestation.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Declares no beans; the key and header name here are unused.
 */
@Configuration
public class RestTemplateConfig {

    @Value("${attestation.key}")
    private String attestationKey;
    private static final String KNOX_API_KEYNAME = "x-knox-attest-api-key";
}
