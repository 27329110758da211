/*
 * Receives the parameter string passed to parse and stores it unchanged in
 * EyeProtectConfigs.configJson for Gson parsing.
 */
package com.alvilin.eyeprotect;

import com.alvilin.base.setting.ParamParser;

final class ConfigParser extends ParamParser {
  ConfigParser(String key, boolean cacheable) {
    super(key, cacheable);
  }

  @Override
  public void parse(String result) {
    EyeProtectConfigs.configJson = result;
  }
}
