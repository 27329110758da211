// Stands in for the QQ sign-in SDK's answer callback (com.tencent.tauth, not served by any
// registry): the sign-in answers with a JSON object, an error or a cancel.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
