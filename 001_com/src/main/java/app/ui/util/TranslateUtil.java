package app.ui.util;

import android.view.View;

/**
 * Moves a view vertically by an offset from where its layout puts it.
 */
public final class TranslateUtil {

    private TranslateUtil() {
    }

    /** The view is drawn offsetY pixels below its laid-out place (above for a negative offset). */
    public static void translate(View view, int offsetY) {
        view.setTranslationY(offsetY);
    }
}
