/*
 * Mutable holder pairing a deactivation state with an optional end instant;
 * DeactivationPropertyConverter renders it as text.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.time.Instant;

public class DeactivationProperty {

  /**
   * Only the active state and the converter's default branch read until.
   */
  public enum State {
    active, permanent, expired, absent;
  }

  private Instant until;
  private State state;

  public DeactivationProperty() {
  }

  public DeactivationProperty(Instant until, State state) {
    this.until = until;
    this.state = state;
  }

  public Instant getUntil() {
    return until;
  }

  public void setUntil(Instant until) {
    this.until = until;
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }
}
