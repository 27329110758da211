/*
 * Exposes a View's vertical translation as a float property, reading and writing it through
 * AnimatorProxy.wrap.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.FloatProperty;

final class TranslationYProperty extends FloatProperty {
    TranslationYProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The float is boxed into Object because the class extends the raw FloatProperty type; a
        // non-View argument fails the cast.
        return AnimatorProxy.wrap(((View) object)).getTranslationY();
    }

    @Override
    public void setFloatValue(Object object, float value) {
        AnimatorProxy.wrap(((View) object)).setTranslationY(value);
    }
}
