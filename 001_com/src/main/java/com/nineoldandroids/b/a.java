/*
 * Narrows a generic property to float values, forwarding boxed Float sets to the abstract
 * primitive setter.
 */
package com.nineoldandroids.b;

public abstract class a<T> extends com.nineoldandroids.util.Property<T, Float>{
	public a(String name) {
		super(Float.class, name);
	}

	@Override
	public final void set(T object, Float value) {
		a(object, value.floatValue());
	}

	public abstract void a(T object, float value);
}
