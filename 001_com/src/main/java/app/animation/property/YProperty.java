/*
 * Exposes a View's y position as a float property, reading and writing it through
 * AnimatorProxy.wrap.
 */
package app.animation.property;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

import app.animation.core.FloatProperty;

final class YProperty extends FloatProperty {
    YProperty(String name) {
        super(name);
    }

    @Override
    public Object getValue(Object object) {
        // The float is boxed into Object because FloatProperty is used raw; a non-View argument
        // throws ClassCastException.
        return AnimatorProxy.wrap(((View) object)).getY();
    }

    @Override
    public void setFloatValue(Object object, float value) {
        AnimatorProxy.wrap(((View) object)).setY(value);
    }
}
