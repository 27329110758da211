/*
 * Exposes a View's x position as a float property, reading and writing it through
 * AnimatorProxy.wrap.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.FloatProperty;

final class XProperty extends FloatProperty {
    XProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The float is boxed into Object because FloatProperty is used raw; a non-View argument
        // throws ClassCastException.
        return AnimatorProxy.wrap(((View) object)).getX();
    }

    @Override
    public void setFloatValue(Object object, float value) {
        AnimatorProxy.wrap(((View) object)).setX(value);
    }
}
