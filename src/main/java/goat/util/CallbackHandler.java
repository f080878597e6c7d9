package goat.util;

/**
 * Callback handler interface that is used to handle the callback code.
 *
 */
public interface CallbackHandler {
    /**
     * Both callbacks pass an untyped Object, so implementations must cast it.
     */
    public void callbackSuccess(Object returnValue);
    public void callbackError(Object returnValue);
}
