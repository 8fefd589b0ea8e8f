// Stand-in for the carrier one-click sign-in SDK (not served): the look of a sign-in page that
// is never shown here.
package com.cmic.sso.sdk;

import android.view.View;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

/** Colours, texts and listeners of the sign-in page. */
public class AuthThemeConfig {
    AuthThemeConfig() {
    }

    /** Each setter takes a part of the page's look and returns the builder. */
    public static class Builder {
        public Builder setStatusBar(int color, boolean lightColor) {
            return this;
        }

        public Builder setNumberSize(int size) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size) {
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            return this;
        }

        public Builder setLogBtn(int width, int height) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            return this;
        }

        public Builder setCheckTipText(String text) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2) {
            return this;
        }

        public Builder setPrivacyText(int size, int color, int linkColor, boolean center) {
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int offsetY) {
            return this;
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            return this;
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            return this;
        }

        public Builder setBackPressedListener(BackPressedListener listener) {
            return this;
        }

        public Builder setAuthContentView(View view) {
            return this;
        }

        /**
         * In this stub every setter ignores its arguments and build returns a config that holds
         * none of them, unlike the carrier SDK, whose builder keeps each value for the sign-in
         * page it draws.
         */
        public AuthThemeConfig build() {
            return new AuthThemeConfig();
        }
    }
}
