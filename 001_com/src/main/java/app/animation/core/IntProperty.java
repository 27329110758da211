package app.animation.core;

/**
 * A {@link Property} holding {@code int} values, the counterpart of {@link FloatProperty}.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }
}
