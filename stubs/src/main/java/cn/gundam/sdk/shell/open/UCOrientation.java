package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the channel SDK's screen orientation (not the real SDK).
 */
public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
