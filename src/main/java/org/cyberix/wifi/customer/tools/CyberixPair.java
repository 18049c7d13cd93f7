package org.cyberix.wifi.customer.tools;

import java.util.Objects;

/**
 * Пара объектов
 *
 * @param <T> - левый параметр
 * @param <M> - правый параметр
 */
public class CyberixPair<T, M> {
    private T paramOne;
    private M paramTwo;

    public CyberixPair(T paramOne, M paramTwo) {
        this.paramOne = paramOne;
        this.paramTwo = paramTwo;
    }

    public static <T1, T2> CyberixPair<T1, T2> of(T1 one, T2 two) {
        return new CyberixPair<>(one, two);
    }

    public T getParamOne() {
        return paramOne;
    }

    public M getParamTwo() {
        return paramTwo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a plain CyberixPair with the same
        // values.
        if (o == null || getClass() != o.getClass()) return false;
        CyberixPair<?, ?> cyberixPair = (CyberixPair<?, ?>) o;
        return Objects.equals(paramOne, cyberixPair.paramOne) && Objects.equals(paramTwo, cyberixPair.paramTwo);
    }

    @Override
    public String toString() {
        return "CyberixPair{" +
                "paramOne=" + paramOne +
                ", paramTwo=" + paramTwo +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal pairs hash alike; nulls are
        // allowed.
        return Objects.hash(paramOne, paramTwo);
    }
}
