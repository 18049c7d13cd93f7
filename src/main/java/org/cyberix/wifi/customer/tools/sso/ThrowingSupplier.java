package org.cyberix.wifi.customer.tools.sso;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    /**
     * Gets a result. Checked exceptions are allowed to be thrown.
     *
     * @return a result
     */
    T get() throws Throwable;

    /**
     * Catches every Throwable, Errors included, and returns it as Err; a null result becomes Ok
     * holding null.
     */
    static <T> Result<T, Throwable> wrapThrowable(final ThrowingSupplier<T> function) {
        try {
            T result = function.get();
            return new Result.Ok<>(result);
        } catch (Throwable e) {
            return new Result.Err<>(e);
        }
    }
}
