/*
 * Answers the two SRP sign-in calls by the operation name at the end of X-Amz-Target, keeping no
 * state between InitiateAuth and RespondToAuthChallenge.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the Cognito user pool's sign-in service (cognito-idp.REGION.amazonaws.com), not a rebuild of
 * it: enough for the AWS SDK's SRP sign-in (AWSMobileClient.signIn) to finish. InitiateAuth (USER_SRP_AUTH)
 * answers with a PASSWORD_VERIFIER challenge (random salt, B and secret block); RespondToAuthChallenge
 * answers with well-formed, unsigned JWT id and access tokens for the user named in the challenge. The
 * password proof is not checked: any user and password sign in. No devices, MFA or refresh.
 */
final class CognitoUserPool {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CognitoUserPool() {
    }

    static Reply answer(Request req) {
        String target = String.valueOf(req.header("X-Amz-Target"));
        JsonObject in = JsonParser.parseString(req.text()).getAsJsonObject();
        String op = target.substring(target.lastIndexOf('.') + 1);
        JsonObject out = new JsonObject();
        if (op.equals("InitiateAuth") && in.has("AuthParameters")) {
            String user = in.getAsJsonObject("AuthParameters").get("USERNAME").getAsString();
            JsonObject challenge = new JsonObject();
            challenge.addProperty("SALT", new BigInteger(128, RANDOM).toString(16));
            challenge.addProperty("SRP_B", new BigInteger(1024, RANDOM).setBit(1023).toString(16));
            challenge.addProperty("SECRET_BLOCK", Base64.getEncoder().encodeToString(random(64)));
            challenge.addProperty("USER_ID_FOR_SRP", user);
            challenge.addProperty("USERNAME", user);
            out.addProperty("ChallengeName", "PASSWORD_VERIFIER");
            out.add("ChallengeParameters", challenge);
        } else if (op.equals("RespondToAuthChallenge") && in.has("ChallengeResponses")) {
            String user = in.getAsJsonObject("ChallengeResponses").get("USERNAME").getAsString();
            String client = in.get("ClientId").getAsString();
            // The issuer names a made-up pool id built from the region part of the host. It is not
            // a real pool's id, so the tokens' iss matches no real pool.
            String issuer = "https://" + req.host + "/" + req.host.split("\\.")[1] + "_EXAMPLE";
            String sub = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
            JsonObject result = new JsonObject();
            result.addProperty("AccessToken", jwt(sub, user, "access", client, issuer));
            result.addProperty("IdToken", jwt(sub, user, "id", client, issuer));
            result.addProperty("RefreshToken", UUID.randomUUID().toString());
            result.addProperty("ExpiresIn", 3600);
            result.addProperty("TokenType", "Bearer");
            out.add("AuthenticationResult", result);
            out.add("ChallengeParameters", new JsonObject());
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("__type", "InvalidParameterException");
            error.addProperty("message", "the stand-in answers only the SRP sign-in, not " + op);
            return new Reply(400, "application/x-amz-json-1.1", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/x-amz-json-1.1", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** header.payload.signature, base64url; the signature is random bytes (nothing here checks it). */
    private static String jwt(String sub, String user, String use, String client, String issuer) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", sub);
        claims.addProperty("token_use", use);
        claims.addProperty(use.equals("id") ? "cognito:username" : "username", user);
        claims.addProperty(use.equals("id") ? "aud" : "client_id", client);
        claims.addProperty("iss", issuer);
        claims.addProperty("iat", now);
        claims.addProperty("auth_time", now);
        claims.addProperty("exp", now + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"kid\":\"stub\",\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(random(32));
    }

    private static byte[] random(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
