// Stand-in for the card payment SDK net.authorize.acceptsdk (not served by any registry): only the members the app calls.
package net.authorize.acceptsdk.datamodel.transaction.response;

/**
 * A refused request: its result code and message.
 */
public class ErrorTransactionResponse {

    private final String resultCode;
    private final Message firstErrorMessage;

    public ErrorTransactionResponse(String resultCode, String messageText) {
        this.resultCode = resultCode;
        this.firstErrorMessage = new Message(messageText);
    }

    public String getResultCode() {
        return resultCode;
    }

    public Message getFirstErrorMessage() {
        return firstErrorMessage;
    }

    public static class Message {

        private final String messageText;

        Message(String messageText) {
            this.messageText = messageText;
        }

        public String getMessageText() {
            return messageText;
        }
    }
}
