// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk.datamodel.transaction;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;

/**
 * A card and the merchant it is to be tokenised for.
 */
public class EncryptTransactionObject extends TransactionObject {

    private final TransactionType type;
    private final CardData cardData;
    private final ClientKeyBasedMerchantAuthentication merchantAuthentication;

    private EncryptTransactionObject(Builder builder) {
        type = builder.type;
        cardData = builder.cardData;
        merchantAuthentication = builder.merchantAuthentication;
    }

    public static class Builder {

        private final TransactionType type;
        private CardData cardData;
        private ClientKeyBasedMerchantAuthentication merchantAuthentication;

        Builder(TransactionType type) {
            this.type = type;
        }

        public Builder cardData(CardData cardData) {
            this.cardData = cardData;
            return this;
        }

        public Builder merchantAuthentication(ClientKeyBasedMerchantAuthentication merchantAuthentication) {
            this.merchantAuthentication = merchantAuthentication;
            return this;
        }

        public EncryptTransactionObject build() {
            return new EncryptTransactionObject(this);
        }
    }
}
