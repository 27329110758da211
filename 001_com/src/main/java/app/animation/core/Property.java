package app.animation.core;

/**
 * A named value of an object that can be read and, where a subclass overrides
 * {@link #setValue(Object, Object)}, written.
 */
public abstract class Property<T, V> {

    /**
     * Set once in the constructor. It is returned by getName and used in the read-only error
     * message.
     */
    private final String name;

    /**
     * Constructs a property.
     *
     * @param type the type of the property ({@link Float}.class, for example).
     * @param name a descriptive name for the Property.
     */
    public Property(Class<V> type, String name) {
        // Only the name is kept on the instance.
        this.name = name;
    }

    /**
     * Sets the value of this property on the specified object.
     * The default implementation throws, making the property read-only.
     *
     * @param object The object on which the property is set.
     * @param value  The value to which to set the property.
     */
    public void setValue(T object, V value) {
        // This applies to every subclass that does not override it, so writing to such a property
        // fails at runtime.
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

    /**
     * Returns the value of this property on the specified object.
     *
     * @param object The object from which the property is retrieved.
     * @return The value of the property.
     */
    public abstract V getValue(T object);

    /**
     * Returns the name of this property.
     */
    public String getName() {
        return name;
    }
}
