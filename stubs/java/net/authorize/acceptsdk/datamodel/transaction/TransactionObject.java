// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk.datamodel.transaction;

/**
 * Starts building the object a token is asked for.
 */
public abstract class TransactionObject {

    public static EncryptTransactionObject.Builder createTransactionObject(TransactionType type) {
        return new EncryptTransactionObject.Builder(type);
    }
}
