package com.tencent.tendinsv.listener;

/**
 * Stand-in for the carrier one-key sign-in SDK's listener (not the real SDK): sign-in result (a token on 1000).
 */
public interface OneKeyLoginListener {
    void a(int code, String result);
}
