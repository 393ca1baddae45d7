package com.tencent.tendinsv.listener;

/**
 * Stand-in for the carrier one-key sign-in SDK's listener (not the real SDK): pre-fetch (phone info) result.
 */
public interface GetPhoneInfoListener {
    void a(int code, String result);
}
