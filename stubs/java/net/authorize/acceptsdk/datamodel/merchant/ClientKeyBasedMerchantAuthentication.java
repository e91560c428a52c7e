// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk.datamodel.merchant;

/**
 * The merchant's API login id and public client key.
 */
public class ClientKeyBasedMerchantAuthentication {

    private final String apiLoginId;
    private final String clientKey;

    private ClientKeyBasedMerchantAuthentication(String apiLoginId, String clientKey) {
        this.apiLoginId = apiLoginId;
        this.clientKey = clientKey;
    }

    public static ClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ClientKeyBasedMerchantAuthentication(apiLoginId, clientKey);
    }
}
