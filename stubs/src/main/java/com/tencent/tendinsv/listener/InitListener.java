package com.tencent.tendinsv.listener;

/**
 * Stand-in for the carrier one-key sign-in SDK's listener (not the real SDK): init result.
 */
public interface InitListener {
    void a(int code, String result);
}
