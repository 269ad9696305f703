// Stand-in for the QQ SDK (com.tencent.tauth), which no registry here serves: a plain stand-in of the
// sign-in listener the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
