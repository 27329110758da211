// Stands in for the Tencent push SDK's toString helper: toStringHelper(x).add("a", 1).add("b", 2)
// gives "SimpleName{a=1, b=2}".
package com.tencent.oma.push.util;

public final class Objects {
    private Objects() {
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self.getClass().getSimpleName());
    }

    public static ToStringHelper toStringHelper(Class<?> clazz) {
        return new ToStringHelper(clazz.getSimpleName());
    }

    public static final class ToStringHelper {
        private final StringBuilder sb;
        private boolean first = true;

        ToStringHelper(String className) {
            sb = new StringBuilder(className).append('{');
        }

        public ToStringHelper add(String name, Object value) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString() + '}';
        }
    }
}
