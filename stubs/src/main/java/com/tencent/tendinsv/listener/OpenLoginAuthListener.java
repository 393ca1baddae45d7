package com.tencent.tendinsv.listener;

/**
 * Stand-in for the carrier one-key sign-in SDK's listener (not the real SDK): auth page result.
 */
public interface OpenLoginAuthListener {
    void a(int code, String result);
}
