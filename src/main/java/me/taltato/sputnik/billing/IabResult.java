package me.taltato.sputnik.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message for
 * the user.
 */
public class IabResult {
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Any nonzero response code is a failure; only 0 counts as success.
        return response == 0;
    }
}
