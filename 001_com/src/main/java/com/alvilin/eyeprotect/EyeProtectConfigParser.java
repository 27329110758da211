/*
 * Stores the raw eye-protect setting string in the shared static field that EyeProtectParams
 * reads.
 */
package com.alvilin.eyeprotect;

import com.alvilin.base.setting.ParamParser;

final class EyeProtectConfigParser extends ParamParser {

    EyeProtectConfigParser(String keyName) {
        super(keyName, true);
    }

    @Override
    public final void parse(String value) {
        EyeProtectParams.eyeProtectConfig = value;
    }

}
