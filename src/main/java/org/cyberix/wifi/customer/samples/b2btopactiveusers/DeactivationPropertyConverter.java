/*
 * Read-only Vaadin converter that renders a DeactivationProperty as localized text: fixed messages
 * for the expired, permanent and absent states, and a formatted instant otherwise. Converting back
 * to the model throws UnsupportedOperationException.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Locale;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.InstantFormatter;

class DeactivationPropertyConverter implements Converter<String, DeactivationProperty> {

  static final InstantFormatter TIME_FORMATTER = new InstantFormatter();

  @Override
  public DeactivationProperty convertToModel(String value, Class<? extends DeactivationProperty> targetType, Locale locale)
      throws ConversionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String convertToPresentation(DeactivationProperty value, Class<? extends String> targetType, Locale locale)
      throws ConversionException {

    // A null value or a null state throws NullPointerException here, because the switch
    // dereferences both, so callers must always supply a state.
    switch (value.getState()) {
      case expired:
        return Msg.getMessage("b2bTopActiveUsers.expired");
      case permanent:
        return Msg.getMessage("b2bTopActiveUsers.permanent");
      case absent:
        return Msg.getMessage("b2bTopActiveUsers.notSet");
      case active:
        // Only this branch and default read until, so until may stay null for the other three
        // states.
        return TIME_FORMATTER.format(value.getUntil());
      default:
        return TIME_FORMATTER.format(value.getUntil());
    }
  }

  @Override
  public Class<DeactivationProperty> getModelType() {
    return DeactivationProperty.class;
  }

  @Override
  public Class<String> getPresentationType() {
    return String.class;
  }

}
