/*
 * Calls the Samsung attestation server in two steps over HTTP. First a nonce is fetched from the
 * nonces endpoint. Then the Base64 blob produced on the device is posted with that nonce to the
 * blobs endpoint, and the JSON reply becomes an AttestationResultResponce. Both requests send the
 * API key from configuration in the x-knox-attest-api-key header. Failures inside the request
 * steps are rethrown as the checked AttestationValidException.
 */
package ru.galtatra.softpos.attestation;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;
import ru.galtatra.softpos.attestation.responce.NonceResponce;

@Component
public class AttestationSamsungManagerImpl implements AttestationSamsungManager {

    private static final Logger logger = LoggerFactory.getLogger(AttestationSamsungManagerImpl.class);

    private static final String URI_NONCE_PARAM_NAME = "nonce";
    private static final String KNOX_API_KEYNAME = "x-knox-attest-api-key";

    @Value("${attestation.server.nonces}")
    private String attestationServerNonces;
    @Value("${attestation.server.blobs}")
    private String attestationServerBlobs;
    @Value("${attestation.key}")
    private String attestationKey;
    private final RestTemplateBuilder builder;

    @Autowired
    public AttestationSamsungManagerImpl(RestTemplateBuilder builder) {
        this.builder = builder;
    }

    /**
     * Получаем от Samsung nonce для передачи в Knox
     *
     * @throws AttestationValidException если запрос nonce не удался
     */
    @NonNull
    @Override
    public NonceResponce requestNonceFromSamsungAttestationServer() throws AttestationValidException {
        try {
            logger.info("Start generate nonce");
            // The key header is set as a default on the template built here, so the nonce request
            // carries it without an explicit HttpEntity.
            RestTemplate restTemplate = builder.defaultHeader(KNOX_API_KEYNAME, attestationKey).build();
            // An empty list is sent as the request body, and the JSON reply is mapped directly
            // onto NonceResponce.
            final NonceResponce nonceResponce = restTemplate.postForObject(attestationServerNonces,
                    new ArrayList<>(),
                    NonceResponce.class);
            logger.info("Nonce successful generated [{}]", nonceResponce);
            return nonceResponce;
        } catch (Exception e) {
            // Any exception, including HTTP errors, is wrapped with its message kept, so callers
            // only have to handle AttestationValidException.
            logger.info("Nonce generation failed [{}]", e.getMessage());
            throw new AttestationValidException(e.getMessage(), e);
        }
    }

    /**
     * Получаем результаты аттестации от Samsung
     *
     * @param nonce        nonce полученный от requestNonceFromSamsungAttestationServer
     * @param blobFromKnox Blob полученный от Knox
     * @throws AttestationValidException если сервер аттестации вернул ошибку
     */
    @NonNull
    @Override
    public AttestationResultResponce requestBlobFromSamsungAttestationServer(@NonNull String nonce,
                                                                             @NonNull String blobFromKnox) throws AttestationValidException {
        // These checks run before the try block, so an empty nonce or blob escapes as
        // IllegalArgumentException rather than AttestationValidException.
        Assert.isTrue(!StringUtils.isEmpty(nonce), "Nonce must not be null!");
        Assert.isTrue(!StringUtils.isEmpty(blobFromKnox), "Blob must not be null!");
        logger.info("Start attestation");
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        requestHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        requestHeaders.set(KNOX_API_KEYNAME, attestationKey);
        // The blob arrives as Base64 text and is sent as raw bytes to match the octet-stream
        // content type; invalid Base64 throws here, also outside the try.
        HttpEntity<byte[]> blobEntity = new HttpEntity<>(Base64.getDecoder().decode(blobFromKnox), requestHeaders);
        RestTemplate restTemplate = new RestTemplate();
        // The blobs URL must be an http or https URL; the nonce is appended as a query parameter,
        // so the request goes to that URL with ?nonce= and the nonce value added.
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(this.attestationServerBlobs)
                .queryParam(URI_NONCE_PARAM_NAME, nonce);
        try {
            ResponseEntity<String> samsungAttestationResponse = restTemplate.exchange(
                    uriBuilder.toUriString(),
                    HttpMethod.POST,
                    blobEntity,
                    String.class
            );
            logger.info("Attestation successful [{}]", samsungAttestationResponse);
            // Building the result can itself throw, for example on an empty or non-JSON body, and
            // that case is caught by the RuntimeException branch below.
            return new AttestationResultResponce(samsungAttestationResponse.getBody());
        } catch (HttpClientErrorException e) {
            // Client errors (4xx) carry the server's reply body, which is logged and put into the
            // exception message together with the status message.
            logger.info("Attestation failed [{}]", e.getResponseBodyAsString());
            throw new AttestationValidException(String.format("Response body: %s. Message: %s", e.getResponseBodyAsString(), e.getMessage()), e);
        } catch (RuntimeException e) {
            // Everything else, such as server errors or connection failures, is wrapped with only
            // its message.
            logger.info("Attestation failed [{}]", e.getMessage());
            throw new AttestationValidException(e.getMessage(), e);
        }
    }
}
