package org.cyberix.wifi.customer.email;

/**
 * Возможные состояния для ресурса, существующего в единичном экземпляре.
 *
 */
public enum InitState {
    /** Ресурс не инициализирован. */
    NONE(true),

    /**
     * Ресурс присутствует, на него можно ссылаться.
     * Значение при вызове {@link #isReinit()} = {@code false}.
     */
    ACTIVE(false),

    /** Ресурс должен быть переинициализирован. */
    UPDATE(true),

    /** Ошибочное состояние. */
    ERROR(true);

    /**
     * Only ACTIVE is false, so every other state asks for reinitialisation.
     */
    private boolean reinit;

    InitState(boolean reinit) {
        this.reinit = reinit;
    }

    /**
     * Требуется ли переинициализация.
     */
    public boolean isReinit() {
        return reinit;
    }
}
