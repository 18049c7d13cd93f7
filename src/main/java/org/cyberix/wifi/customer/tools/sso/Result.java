/*
 * Models an outcome that holds either a value (Ok) or a throwable (Err), so SSO calls can return
 * failures instead of throwing them. The private constructor makes the two nested final classes
 * the only subclasses. Callers test isOk or isErr, or chain doOnResult and doOnError, which run
 * the consumer only on the matching variant and return the same instance. mapValue turns an Ok
 * value into a new Ok and re-wraps an Err's error under the new value type.
 */
package org.cyberix.wifi.customer.tools.sso;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.validation.constraints.NotNull;

public abstract class Result<T, E extends Throwable> {

  private Result() {}

  public abstract T unwrap();

  public abstract T unwrapOrThrow()  throws E;

  /**
   * Ok ignores the supplier; Err calls it only here, so the fallback value is computed lazily.
   */
  public abstract T onErrorReturn(Supplier<T> supplier);

  public abstract Result<T, E> doOnError(Consumer<E> consumer);

  public abstract Result<T, E> doOnResult(Consumer<T> consumer);

  public abstract E getErr();

  public abstract boolean isOk();

  public abstract boolean isErr();

  public abstract <U> Result<U, E> mapValue(Function<? super T, ? extends U> mapper);

  final public static class Ok<T, E extends Throwable> extends Result<T, E> {

    private final T value;

    public Ok(@NotNull T value) {
      super();
      this.value = value;
    }

    @Override
    public T unwrap() {
      return value;
    }

    @Override
    public T unwrapOrThrow() {
      return unwrap();
    }

    @Override
    public T onErrorReturn(Supplier<T> supplier) {
      return value;
    }

    @Override
    public Result<T, E> doOnError(Consumer<E> consumer) {
      return this;
    }

    @Override
    public Result<T, E> doOnResult(Consumer<T> consumer) {
      consumer.accept(value);
      return this;
    }

    @Override
    public E getErr() {
      return null;
    }

    @Override
    public boolean isOk() {
      return true;
    }

    @Override
    public boolean isErr() {
      return false;
    }

    @Override
    public <U> Result<U, E> mapValue(Function<? super T, ? extends U> mapper) {
      return new Ok<>(mapper.apply(value));
    }

  }

  final public static class Err<T, E extends Throwable> extends Result<T, E> {

    private final E error;

    public Err(@NotNull E error) {
      super();
      this.error = error;
    }

    /**
     * Returns null rather than throwing, so callers need isOk or unwrapOrThrow to tell failure
     * apart from a value.
     */
    @Override
    public T unwrap() {
      return null;
    }

    @Override
    public T unwrapOrThrow()  throws E {
      // Rethrows the stored error object itself, typed as E, so callers see the original
      // exception.
      throw error;
    }

    @Override
    public T onErrorReturn(Supplier<T> supplier) {
      return supplier.get();
    }

    @Override
    public Result<T, E> doOnError(Consumer<E> consumer) {
      consumer.accept(error);
      return this;
    }

    @Override
    public Result<T, E> doOnResult(Consumer<T> consumer) {
      return this;
    }

    @Override
    public E getErr() {
      return error;
    }

    @Override
    public boolean isOk() {
      return false;
    }

    @Override
    public boolean isErr() {
      return true;
    }

    @Override
    public <U> Result<U, E> mapValue(Function<? super T, ? extends U> mapper) {
      // A new Err is needed because the value type changes; the same error object carries over and
      // mapper is never called.
      return new Err<>(error);
    }

  }

}
