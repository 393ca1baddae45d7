package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the channel SDK's event receiver (not the real SDK). Subclasses declare methods annotated
 * with {@link Subscribe}; UCGameSdk calls them by reflection.
 */
public class SDKEventReceiver {
}
