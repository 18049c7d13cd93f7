/*
 * Wraps a lambda that may throw a checked exception as a Consumer; of() runs it and hands any
 * Exception to the given handler instead of rethrowing.
 */
package org.cyberix.wifi.customer.tools.function;

import java.util.function.Consumer;

/**
 * {@link Consumer} that can track checked exceptions.
 */
public interface CheckedConsumer<T> extends Consumer<T> {

  interface Unchecked<T> {
    void apply(T t) throws Exception;
  }

  public static <T> CheckedConsumer<T> of(Unchecked<T> unchecked, Consumer<Exception> ex) {
    return (it) -> {
      try {
        unchecked.apply(it);
      } catch (Exception e) {
        ex.accept(e);
      }
    };
  }
}
