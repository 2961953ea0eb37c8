package ru.galtatra.softpos.attestation;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import ru.galtatra.softpos.attestation.request.AttestationInfoRequest;
import ru.galtatra.softpos.attestation.responce.AttestationResultResponce;

/**
 * The host program's part: boots Spring Boot, takes the module's beans and calls its jobs.
 * Arguments: level code [blobBase64].
 */
@SpringBootApplication
public class AttestationExample {

    /**
     * Needs at least two integer arguments. Fewer throws ArrayIndexOutOfBoundsException, and a
     * non-number throws NumberFormatException before any bean is called.
     */
    public static void main(String[] args) throws Exception {
        // Try-with-resources closes the context and its beans when the calls finish or throw.
        try (ConfigurableApplicationContext context = SpringApplication.run(AttestationExample.class, args)) {
            AttestationValidateService validateService = context.getBean(AttestationValidateService.class);
            AttestationSamsungManager samsungManager = context.getBean(AttestationSamsungManager.class);

            AttestationInfoRequest request = new AttestationInfoRequest();
            request.setLevel(Integer.valueOf(args[0]));
            request.setCode(Integer.valueOf(args[1]));
            System.out.println("valid: " + validateService.isValidAttestationJson(request));

            // The nonce is fetched first because the blob call below sends it along with the blob.
            String nonce = samsungManager.requestNonceFromSamsungAttestationServer().getNonce();
            System.out.println("nonce: " + nonce);

            // Knox binds its blob to the nonce it was given; without a real phone the nonce's bytes stand in.
            String blob = args.length > 2 ? args[2]
                    : Base64.getEncoder().encodeToString(nonce.getBytes(StandardCharsets.UTF_8));
            AttestationResultResponce result = samsungManager.requestBlobFromSamsungAttestationServer(nonce, blob);
            System.out.println("status: " + result.getStatus() + ", verdict: " + result.isVerdict()
                    + ", json: " + result.getJsonResult());
        }
    }
}
