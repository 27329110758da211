/*
 * Reads the plugin settings JSON into a string map and copies two positive loop durations into
 * PluginUpdateApi's static fields. Afterwards, in every case, it pushes those durations to the
 * updater and the plugin controller and recomputes the config URL. The finally block also runs on
 * empty content and on parse failure, so the current durations, the defaults if nothing was
 * applied, are still handed on.
 */
package app.brand.zone;

import com.google.gson.Gson;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.pluginservice.PluginController;
import com.alvilin.pluginservice.config.LocalConfig;

import app.plugin.PluginManager;

import java.util.Map;

final class PluginConfigParser extends ParamParser {
   PluginConfigParser(String cacheKey, boolean needCache) {
      super(cacheKey, needCache);
   }

   @Override
   public void parse(String content) {
      try {
         if(StringUtil.isNotEmpty(content)) {
            Map configs = (Map)(new Gson()).fromJson(content, (new StringMapType(this)).getType());

            String durationText;
            int duration;
            // Each key has its own try, so a bad value for one duration does not stop the other
            // from being read; a non-String value or text such as "abc" throws and is only logged.
            try {
               durationText = (String)configs.get("plugin_clean_loop_duration");
               if(StringUtil.isNotEmpty(durationText)) {
                  duration = Integer.parseInt(durationText);
                  LogUtil.t("PluginUpdateApi", "plugin_clean_loop_duration :" + duration);
                  // Zero or negative values are ignored: "600000" sets cleanLoopDuration to
                  // 600000, while "0" or "-5" keeps the previous value.
                  if(duration > 0) {
                     PluginUpdateApi.cleanLoopDuration = duration;
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }

            try {
               // Same parsing and positive-only rule as the clean duration, applied to the update
               // loop.
               durationText = (String)configs.get("plugin_update_loop_duration");
               if(StringUtil.isNotEmpty(durationText)) {
                  duration = Integer.parseInt(durationText);
                  LogUtil.t("PluginUpdateApi", "plugin_update_loop_duration :" + duration);
                  if(duration > 0) {
                     PluginUpdateApi.updateLoopDuration = duration;
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // settings are applied whether or not parsing succeeded; a local update domain overrides the url
         PluginUpdateApi.configUrl = UrlParamsModel.getHttpUrl("plugin_config");
         AbstractUpdater.setDuration(PluginUpdateApi.updateLoopDuration);
         PluginController.setCleanInterval(PluginUpdateApi.cleanLoopDuration);
         LocalConfig localConfig = PluginManager.localConfig;
         if(localConfig != null) {
            String updateUrl = localConfig.getUpdateDomain();
            if(StringUtil.isNotEmpty(updateUrl)) {
               PluginUpdateApi.configUrl = updateUrl;
            }
         }

      }

   }
}
