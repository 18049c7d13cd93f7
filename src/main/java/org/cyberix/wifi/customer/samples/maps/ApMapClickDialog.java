/*
 * Dialog that shows a clicked map point and asks for a name, then on OK builds an ApMapped from
 * them, stores it in ApMapStorage and passes it to the listener. The dialog registers itself as
 * its own close listener, so onClose decides whether it may close.
 */
package org.cyberix.wifi.customer.samples.maps;

import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.ui.TextField;

import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.vaadin.addon.leaflet.shared.Point;

public class ApMapClickDialog extends SimpleDialog<String> implements SimpleDialog.Listener {

  private final Point point;
  private final TextField nameField;
  private ApMapAddListener saveListener;

  public ApMapClickDialog(Point point, ApMapAddListener saveListener) {
    super("Add AP", null);
    this.point = point;
    this.saveListener = saveListener;
    ComponentContainer content = getDialogContent();
    // Shows the point for reference only; its text is never read back, and the stored point comes
    // from the constructor argument.
    TextField pointField = new TextField(null, point.toString());
    pointField.setWidth("350px");
    content.addComponent(pointField);
    nameField = new TextField();
    nameField.setInputPrompt("Name");
    nameField.setWidth("350px");
    content.addComponent(nameField);
    setListener(this);
  }

  @Override
  public boolean onClose(ResponseType responseType) {
    if (responseType == ResponseType.OK) {
      try {
        ApMapped ap = new ApMapped(point, (String) nameField.getValue());
        // A duplicate title raises an exception so the catch below shows it to the user.
        if (ApMapStorage.getInstance().isExist(ap.getTitle())) {
          throw new Exception("AP '%s' already created".formatted(ap.getTitle()));
        }
        ApMapStorage.getInstance().savePoint(ap);
        // The listener is optional; when it is null the point is still stored.
        if (saveListener != null) {
          this.saveListener.addAp(ap);
        }
      } catch (Exception e) {
        GuiTools.showNotification(e);
        // Returning false keeps the dialog open so the user can correct the name.
        return false;
      }
    }
    return true;
  }
}
