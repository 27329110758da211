/*
 * Exposes a View's horizontal translation as a float property, reading and writing it through
 * AnimatorProxy.wrap.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.FloatProperty;

final class TranslationXProperty extends FloatProperty {
    TranslationXProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The float is boxed into Object because the class extends the raw FloatProperty type; a
        // non-View argument fails the cast.
        return AnimatorProxy.wrap(((View) object)).getTranslationX();
    }

    @Override
    public void setFloatValue(Object object, float value) {
        AnimatorProxy.wrap(((View) object)).setTranslationX(value);
    }
}
