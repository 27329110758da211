/*
 * Runnable that saves one background string under the "background" key of the launcher's
 * package-named preferences file, which is the file and key that
 * LauncherSettings.getBackgroundPath reads back.
 */
package com.alvilin.launcher.helper;

import android.content.Context;
import android.content.SharedPreferences;

final class BackgroundWriter implements Runnable{
    final Context context;
    final String background;
    
    BackgroundWriter(Context context,String background){
        this.context = context;
        this.background = background;
    }
    
    @Override
    public final void run() {
      SharedPreferences sp = context.getSharedPreferences(LauncherSettings.getPreferencesName(context), Context.MODE_MULTI_PROCESS);
      // commit() blocks until the write finishes, and its result is ignored.
      sp.edit().putString("background", background).commit();
    }
    
  }
