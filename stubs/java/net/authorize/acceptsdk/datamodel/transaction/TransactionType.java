// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk.datamodel.transaction;

public enum TransactionType {
    SDK_TRANSACTION_ENCRYPTION
}
