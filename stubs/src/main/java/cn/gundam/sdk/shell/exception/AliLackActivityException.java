package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the channel SDK's exception (not the real SDK): thrown when a call gets no Activity.
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("activity is null");
    }
}
