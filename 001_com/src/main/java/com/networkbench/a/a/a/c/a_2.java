package com.networkbench.a.a.a.c;

import com.networkbench.a.a.a.b.b_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {

	final Class<? super T> b;
	final Type c;
	final int d;

	/**
	 * Must be called from a subclass that fills in T, such as an anonymous one; a raw subclass has
	 * no type argument to read and fails here.
	 */
	protected a_2() {
		Type superClass = getClass().getGenericSuperclass();
		if (superClass instanceof Class)
			throw new RuntimeException("Missing type parameter.");
		c = b_2.a(((ParameterizedType) superClass).getActualTypeArguments()[0]);
		b = (Class<? super T>) b_2.b(this.c);
		// The hash is computed once, which stays valid because c is final.
		d = this.c.hashCode();
	}

	private a_2(Type type) {
		c = b_2.a(com.networkbench.a.a.a.b.a_2.a(type));
		this.b = (Class<? super T>) b_2.b(this.c);
		d = this.c.hashCode();
	}

	public final Class<? super T> a() {
		return b;
	}

	public final Type b() {
		return c;
	}

	@Override
	public final int hashCode() {

		return d;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof a_2 && b_2.a(this.c, ((a_2) o).c);
	}

	@Override
	public final String toString() {

		return b_2.c(this.c);
	}

	public static a_2<?> a(Type type) {
		return new a_2<Object>(type);
	}

	public static <T> a_2<T> a(Class<T> type) {
		return new a_2<T>(type);
	}
}
