/*
 * Popup with an integer field and an export button that hands a positive count to a registered
 * listener. The field's change listener enables the button only while a value is present. The
 * click handler rejects values that are not above zero with a field error. Otherwise it clears the
 * error, passes the count to the listener and hides the popup. setCountSelectedListener must be
 * called before the first valid click, because listener is used without a null check.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.data.HasValue;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.PopupView;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;
import org.vaadin.viritin.fields.IntegerField;

public class ExportCountPopup extends CustomComponent {

  private final PopupView popup;
  private final HorizontalLayout layout = new HorizontalLayout();
  private final Button ok = new Button(Msg.getMessage("b2bTopActiveUsers.export"));
  private final IntegerField count;
  private Consumer<Integer> listener;

  {
    ok.addStyleName("borderless-colored");
    
    count = new IntegerField(Msg.getMessage("b2bTopActiveUsers.askExportCount"));
    count.addValueChangeListener((HasValue.ValueChangeListener& Serializable)e -> ok.setEnabled(e.getValue()!=null));
    
    layout.addComponents(count, ok);
    layout.setComponentAlignment(ok, Alignment.BOTTOM_RIGHT);

    popup = new PopupView(FontAwesome.DOWNLOAD.getHtml() + " " + Msg.getMessage("b2bTopActiveUsers.export"), layout);
    // Keeps the popup open when the pointer leaves it, so the user can still type the count.
    popup.setHideOnMouseOut(false);

    ok.addClickListener((Button.ClickListener&Serializable) e -> {
      if(count.getValue()==null || !(count.getValue()>0)) {
        count.setComponentError(new UserError(Msg.getMessage("b2bTopActiveUsers.export.error.count")));
      } else {
        count.setComponentError(null);
        Integer value = this.count.getValue();
        listener.accept(value);
        popup.setPopupVisible(false);
      }
    }); 
  }      
    
  
  public ExportCountPopup() {
    super();
    
    setCompositionRoot(popup);
  }

  public void setCountSelectedListener(Consumer<Integer> listener) {
    this.listener = listener;
  }

}
