package app.animation.core;

/**
 * A {@link Property} holding {@code float} values; subclasses set the primitive
 * value directly instead of a boxed {@link Float}.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        // Fixes the value type to Float, so callers pass only the name.
        super(Float.class, name);
    }

    /**
     * Sets the value of this property on the specified object as a primitive {@code float}.
     */
    public abstract void setFloatValue(T object, float value);

    /**
     * Unboxes the value and passes it to {@link #setFloatValue(Object, float)}.
     */
    @Override
    public void setValue(T object, Float value) {
        // A null value throws NullPointerException while unboxing, before the subclass setter is
        // reached.
        setFloatValue(object, value.floatValue());
    }
}
