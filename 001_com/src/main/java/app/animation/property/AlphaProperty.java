/*
 * Exposes a View's alpha as a float property, reading and writing it through the AnimatorProxy
 * wrapper.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.FloatProperty;

final class AlphaProperty extends FloatProperty {
    AlphaProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The raw FloatProperty type makes this return Object, so the float is boxed; a non-View
        // argument throws ClassCastException.
        return AnimatorProxy.wrap(((View) object)).getAlpha();
    }

    @Override
    public void setFloatValue(Object object, float value) {
        AnimatorProxy.wrap(((View) object)).setAlpha(value);
    }
}
