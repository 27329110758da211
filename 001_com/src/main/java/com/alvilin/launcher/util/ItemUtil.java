package com.alvilin.launcher.util;

import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.model.ItemIntentInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Starting and comparing launcher tile contents.
 */
public final class ItemUtil {

    private ItemUtil() {
    }

    public static boolean isSameContent(ItemIntentInfo oldContent, ItemIntentInfo newContent) {
        return oldContent == null ? newContent == null : oldContent.equals(newContent);
    }

    /**
     * Starts what the tile points at: its class (in its package, else this app), else its action,
     * where "package/class" names a component, else its package's launch activity. Non-empty
     * extras go along, with the statistics path as "parent_events".
     */
    public static void startItem(Context context, ItemIntentInfo content, Map<String, String> extras,
            Serializable parentEvents) {
        if (context == null || content == null) {
            return;
        }
        Intent intent = null;
        String packageName = content.getPackageName();
        String className = content.getClassName();
        String action = content.getAction();
        if (StringUtil.isNotEmpty(className)) {
            intent = new Intent();
            intent.setClassName(StringUtil.isNotEmpty(packageName) ? packageName : context.getPackageName(),
                    className);
        } else if (StringUtil.isNotEmpty(action)) {
            intent = new Intent();
            int slash = action.indexOf('/');
            if (slash > 0) {
                intent.setClassName(action.substring(0, slash), action.substring(slash + 1));
            } else {
                intent.setAction(action);
            }
        } else if (StringUtil.isNotEmpty(packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return;
        }

        if (CollectionUtil.isNotEmpty(extras)) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                if (StringUtil.isNotEmpty(extra.getKey()) && StringUtil.isNotEmpty(extra.getValue())) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
            }
        }
        intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
        if (StringUtil.isNotEmpty(content.getLabel())) {
            intent.putExtra("label", content.getLabel());
        }
        if (parentEvents != null) {
            intent.putExtra("parent_events", parentEvents);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemUtil.startActivity(context, intent);
    }
}
