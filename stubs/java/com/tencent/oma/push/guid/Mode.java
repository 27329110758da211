// Stands in for the GUID SDK's running mode: POSITIVE, the SDK applies for the guid itself;
// PASSIVE, the app registers one it was given.
package com.tencent.oma.push.guid;

public enum Mode {
    PASSIVE, POSITIVE
}
