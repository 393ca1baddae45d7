package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the channel SDK's exception (not the real SDK): thrown when a call comes before initSdk.
 */
public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk not initialized");
    }
}
