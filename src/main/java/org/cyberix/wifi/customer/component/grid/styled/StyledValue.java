package org.cyberix.wifi.customer.component.grid.styled;

/**
 * Класс-обертка для содержимого ячеек гридов.
 * <p>
 * Позволяет указать стиль-класс для отображения ячейки в гриде.
 *
 * @param <T> тип содержимого ячейки.
 */
public class StyledValue<T extends Comparable<T>> implements Comparable<StyledValue<T>> {

    /** Значение ячейки. */
    private T value;

    /** Стиль отображения ячейки. */
    private String style;

    /**
     * Конструктор.
     *
     * @param value значение ячейки.
     */
    public StyledValue(T value) {
        this.value = value;
        this.style = null;
    }

    /**
     * Конструктор.
     *
     * @param value значение ячейки.
     * @param style стиль отображения ячейки.
     */
    public StyledValue(T value, String style) {
        this.value = value;
        this.style = style;
    }

    public T getValue() {
        return value;
    }

    public String getStyle() {
        return style;
    }

    /**
     * A null value gives a null string rather than "null".
     */
    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }

    /**
     * Orders by the wrapped value only and ignores the style. Throws NullPointerException when
     * this value is null.
     */
    @Override
    public int compareTo(StyledValue<T> o) {
        return value.compareTo(o.getValue());
    }
}
