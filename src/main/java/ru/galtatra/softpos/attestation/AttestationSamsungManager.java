package ru.galtatra.softpos.attestation;

import org.springframework.lang.NonNull;

import ru.galtatra.softpos.attestation.exception.AttestationValidException;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;
import ru.galtatra.softpos.attestation.responce.NonceResponce;

/**
 * Contract for the two-step Samsung attestation: fetch a nonce first, then send the Knox blob
 * together with that same nonce to get a verdict.
 */
public interface AttestationSamsungManager {

    /**
     * Получаем от Samsung nonce для передачи в Knox
     *
     * @throws AttestationValidException если запрос nonce не удался
     */
    @NonNull
    NonceResponce requestNonceFromSamsungAttestationServer() throws AttestationValidException;

    /**
     * Получаем результаты аттестации от Samsung
     *
     * @param nonce        nonce полученный от requestNonceFromSamsungAttestationServer
     * @param blobFromKnox Blob полученный от Knox
     * @throws AttestationValidException если сервер аттестации вернул ошибку
     */
    @NonNull
    AttestationResultResponce requestBlobFromSamsungAttestationServer(@NonNull String nonce,
                                                                      @NonNull String blobFromKnox) throws AttestationValidException;

}
