/*
 * Reads a View's vertical scroll offset as an int property through AnimatorProxy.wrap.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.IntProperty;

final class ScrollYProperty extends IntProperty {
    ScrollYProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The int is boxed into Object because IntProperty is used as a raw type.
        return AnimatorProxy.wrap(((View) object)).getScrollY();
    }
}
