package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.users.UserField;

final class GlobalConfiguration {

  private GlobalConfiguration() {
  }

  /**
   * Признак редактируемости признака блокировки
   * @return {@code true} если редактируемо, иначе {@code false}
   */
  static boolean isDeactivationFlagEditable() {
    // Editability here equals the visibility of the BLOCK field in the application settings.
    return App.getInstance().getSettings().isVisibleField(UserField.BLOCK);
  }

  static boolean isDeactivationUntilEditable() {
    // Same rule for the deactivation end time, via the DEACTIVATION_UNTIL field.
    return App.getInstance().getSettings().isVisibleField(UserField.DEACTIVATION_UNTIL);
  }

}
