// Stand-in for the QQ SDK (com.tencent.tauth), which no registry here serves: a plain stand-in of the
// sign-in error the listener is handed (the app reads none of its members).
package com.tencent.tauth;

public class UiError {
}
