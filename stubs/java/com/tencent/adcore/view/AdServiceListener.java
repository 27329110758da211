// Stands in for the Tencent ad core's callback for host services (share, login, permission) that
// an ad asks of the app. No caller here uses a member of it.
package com.tencent.adcore.view;

public interface AdServiceListener {
}
