package com.tencent.tendinsv.tool;

import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier one-key sign-in SDK's auth page look (not the real SDK). The Builder keeps each
 * setter's value under the setter's name (several arguments as a List).
 */
public class TenDINsvUIConfig {
    private final Map<String, Object> values;

    private TenDINsvUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder set(String name, Object... args) {
            values.put(name, args.length == 1 ? args[0] : Arrays.asList(args));
            return this;
        }

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            return set("setDialogTheme", dialog, width, height, offsetX, offsetY, bottom);
        }

        public Builder setAuthBGImgPath(Drawable drawable) { return set("setAuthBGImgPath", drawable); }

        public Builder setNavText(String text) { return set("setNavText", text); }

        public Builder setNavReturnImgPath(Drawable drawable) { return set("setNavReturnImgPath", drawable); }

        public Builder setNavReturnBtnWidth(int v) { return set("setNavReturnBtnWidth", v); }

        public Builder setNavReturnBtnHeight(int v) { return set("setNavReturnBtnHeight", v); }

        public Builder setNavReturnBtnOffsetX(int v) { return set("setNavReturnBtnOffsetX", v); }

        public Builder setNavReturnBtnOffsetRightX(int v) { return set("setNavReturnBtnOffsetRightX", v); }

        public Builder setLogoHidden(boolean v) { return set("setLogoHidden", v); }

        public Builder setNumFieldOffsetY(int v) { return set("setNumFieldOffsetY", v); }

        public Builder setNumberBold(boolean v) { return set("setNumberBold", v); }

        public Builder setNumberSize(int v) { return set("setNumberSize", v); }

        public Builder setSloganOffsetY(int v) { return set("setSloganOffsetY", v); }

        public Builder setSloganTextSize(int v) { return set("setSloganTextSize", v); }

        public Builder setLogBtnOffsetY(int v) { return set("setLogBtnOffsetY", v); }

        public Builder setLogBtnWidth(int v) { return set("setLogBtnWidth", v); }

        public Builder setLogBtnHeight(int v) { return set("setLogBtnHeight", v); }

        public Builder setLogBtnText(String v) { return set("setLogBtnText", v); }

        public Builder setLogBtnTextSize(int v) { return set("setLogBtnTextSize", v); }

        public Builder setLogBtnImgPath(Drawable drawable) { return set("setLogBtnImgPath", drawable); }

        public Builder setCheckBoxHidden(boolean v) { return set("setCheckBoxHidden", v); }

        public Builder setCheckBoxWH(int w, int h) { return set("setCheckBoxWH", w, h); }

        public Builder setPrivacyOffsetX(int v) { return set("setPrivacyOffsetX", v); }

        public Builder setcheckBoxOffsetXY(int x, int y) { return set("setcheckBoxOffsetXY", x, y); }

        public Builder setPrivacyOffsetBottomY(int v) { return set("setPrivacyOffsetBottomY", v); }

        public Builder setPrivacyOffsetGravityLeft(boolean v) { return set("setPrivacyOffsetGravityLeft", v); }

        public Builder setPrivacyTextSize(int v) { return set("setPrivacyTextSize", v); }

        public Builder setOperatorPrivacyAtLast(boolean v) { return set("setOperatorPrivacyAtLast", v); }

        public Builder setPrivacySmhHidden(boolean v) { return set("setPrivacySmhHidden", v); }

        public Builder setAppPrivacyColor(int base, int link) { return set("setAppPrivacyColor", base, link); }

        public Builder setAppPrivacyOne(String name, String url) { return set("setAppPrivacyOne", name, url); }

        public Builder setPrivacyText(String t1, String t2, String t3, String t4, String t5) {
            return set("setPrivacyText", t1, t2, t3, t4, t5);
        }

        public TenDINsvUIConfig build() {
            return new TenDINsvUIConfig(new HashMap<>(values));
        }
    }
}
