// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk;

import android.content.Context;

import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

/**
 * Turns card data into a payment token. No payment service stands behind this stand-in, so it
 * answers unpaid: every card is refused through onErrorReceived. Only a test may make it answer
 * with a token, through setTestToken.
 */
public class AcceptSDKApiClient {

    public enum Environment {
        SANDBOX, PRODUCTION
    }

    private static String testToken;

    /**
     * For tests only: a non-null token makes getTokenWithRequest answer with it; null restores the
     * refusal.
     */
    public static void setTestToken(String token) {
        testToken = token;
    }

    private AcceptSDKApiClient() {
    }

    public void getTokenWithRequest(EncryptTransactionObject transactionObject, EncryptTransactionCallback callback) {
        if (testToken != null) {
            callback.onEncryptionFinished(new EncryptTransactionResponse("COMMON.ACCEPT.INAPP.PAYMENT", testToken));
        } else {
            callback.onErrorReceived(new ErrorTransactionResponse("Error",
                    "Card payments are not available: no payment service is connected."));
        }
    }

    public static class Builder {

        /**
         * Context, environment and connectionTimeout are all ignored here; in the Accept SDK the
         * environment picks the sandbox or production service.
         */
        public Builder(Context context, Environment environment) {
        }

        public Builder connectionTimeout(int milliseconds) {
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient();
        }
    }
}
