// Stand-in for the QQ connect SDK (not served): no QQ app answers, so a share ends in an
// error and a result carries nothing.
package com.tencent.tauth;

/** The end of a QQ call. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
