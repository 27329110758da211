package com.alvilin.common.GTPush;

import com.igexin.sdk.PushService;

/**
 * The push SDK's service, run under the app's own name as the SDK requires.
 */
public class GeiTuiPushService extends PushService {
}
