/*
 * Builds Vaadin confirmation windows: each create overload composes a caption, an HTML message
 * label and a row of buttons, then sizes the window from the message text. The four- and
 * five-argument overloads delegate with style -1 to one of the two full builders. Both builders
 * share one pattern: a close listener and a button click listener each check the dialog's enabled
 * flag. Whichever fires first disables the dialog, records the outcome and calls the dialog's
 * listener once. getDialogDimensions estimates em sizes from the character count, count adds line
 * breaks, and format turns the sizes into CSS strings.
 */
package org.cyberix.wifi.customer.widget.confirmationdlg;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.text.NumberFormat;
import java.util.Locale;

public class DefaultConfirmDialogFactory implements ConfirmDialog.Factory {
    private static final long SERIAL_VERSION_UID = -5412321247707480466L;

    /**
     * Default caption for "Confirm" dialog.
     */
    protected static final String DEFAULT_CAPTION = "Confirm";

    /**
     * Default message for "Confirm" dialog.
     */
    protected static final String DEFAULT_MESSAGE = "Are You sure?";

    /**
     * Default caption for OK button.
     */
    protected static final String DEFAULT_OK_CAPTION = "Ok";

    /**
     * Default caption for Cancel button.
     */
    protected static final String DEFAULT_CANCEL_CAPTION = "Cancel";

    /**
     * Minimal width of dialog box in em.
     */
    private static final double MIN_WIDTH = 20.;

    /**
     * Maximal width of dialog box in em.
     */
    private static final double MAX_WIDTH = 40.;

    /**
     * Minimal height of dialog box in em.
     */
    private static final double MIN_HEIGHT = 1.;

    /**
     * Maximal height of dialog box in em.
     */
    private static final double MAX_HEIGHT = 30.;

    /**
     * Height of button.
     */
    private static final double BUTTON_HEIGHT = 2.5;

    @Override
    public ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption) {
        // Delegates with style -1, so line breaks in the message add rows to the height, and with
        // the factory's own OK click handler attached.
        return create(caption, message, okCaption, cancelCaption, -1, true);
    }

    public ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption,
                                String noOkCaption) {
        // Passes style -1 to the three-button builder, which attaches its click handler to all
        // three buttons.
        return create(caption, message, okCaption, cancelCaption, noOkCaption, -1);
    }

    public ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption, int style) {
        // Keeps the default OK handler; style only affects sizing in getDialogDimensions.
        return create(caption, message, okCaption, cancelCaption, style, true);
    }

    /**
     * Two-button builder: a null caption, OK caption or cancel caption falls back to the defaults
     * above. When defaultOkListener is false the factory attaches no click handler to OK, so
     * clicking it neither sets confirmed nor closes the window unless a handler is added
     * elsewhere.
     */
    public ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption,
                                int style, final boolean defaultOkListener) {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.setCaption(caption != null ? caption : DEFAULT_CAPTION);

        // Covers the window closing without a button click, such as through its close control,
        // where the outcome is recorded as not confirmed. After a button click the dialog is
        // already disabled, so the close fired by confirm.close() below is ignored and the
        // listener is not notified twice.
        confirm.addCloseListener(new Window.CloseListener() {
            @Override
            public void windowClose(Window.CloseEvent ce) {
                if (confirm.isEnabled()) {
                    confirm.setEnabled(false);
                    confirm.setConfirmed(false);

                    if (confirm.getListener() != null) {
                        confirm.getListener().onClose(confirm);
                    }
                }
            }
        });

        VerticalLayout verticalPanel = new VerticalLayout();
        verticalPanel.setSizeFull();
        verticalPanel.setSpacing(true);
        verticalPanel.setMargin(true);
        confirm.setContent(verticalPanel);

        // Create Message label
        Label text = new Label(message, ContentMode.HTML);

        // Set width to null (undefined) to recompute width of label so it
        // wouldn't be wrapped by dialogs content area
        text.setWidth(null);
        confirm.setMessageLabel(text);

        verticalPanel.addComponent(text);
        verticalPanel.setComponentAlignment(text, Alignment.MIDDLE_CENTER);

        HorizontalLayout buttons = new HorizontalLayout();
        buttons.setMargin(false);
        buttons.setSpacing(true);
        // The fixed 2.5em row height is the same BUTTON_HEIGHT that getDialogDimensions adds into
        // the window height, so the text area keeps its estimated room.
        buttons.setHeight(format(BUTTON_HEIGHT) + "em");
        buttons.setWidth(null);
        verticalPanel.addComponent(buttons);
        verticalPanel.setComponentAlignment(buttons, Alignment.BOTTOM_CENTER);

        confirm.setFooterVisible(false);

        Label spacer = new Label("");
        buttons.addComponent(spacer);
        spacer.setWidth("100%");
        buttons.setExpandRatio(spacer, 1);

        Button ok = new Button(okCaption != null ? okCaption : DEFAULT_OK_CAPTION);
        ok.setData(true);
        // Enter clicks OK, and Escape clicks the cancel button set up below.
        ok.setClickShortcut(KeyCode.ENTER, null);
        ok.setStyleName("primary");
        ok.focus(); // default focus
        buttons.addComponent(ok);
        buttons.setComponentAlignment(ok, Alignment.BOTTOM_CENTER);
        confirm.setOkButton(ok);

        Button cancel = new Button(cancelCaption != null ? cancelCaption : DEFAULT_CANCEL_CAPTION);
        cancel.setData(false);
        cancel.setClickShortcut(KeyCode.ESCAPE, null);
        buttons.addComponent(cancel);
        buttons.setComponentAlignment(cancel, Alignment.BOTTOM_CENTER);
        confirm.setCancelButton(cancel);

        // Shared by OK and cancel: the first click while enabled disables the dialog so further
        // clicks do nothing, sets confirmed only when the source is OK, and notifies the listener
        // before closing. The close event that follows then finds the dialog disabled.
        Button.ClickListener cb = new Button.ClickListener() {
            private static final long SERIAL_VERSION_UID = 3525060915814334881L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                if (confirm.isEnabled()) {
                    confirm.setEnabled(false);
                    confirm.setConfirmed(event.getButton() == ok);

                    if (confirm.getListener() != null) {
                        confirm.getListener().onClose(confirm);
                    }

                    confirm.close();
                }
            }
        };

        if (defaultOkListener) {
            ok.addClickListener(cb);
        }

        cancel.addClickListener(cb);

        // dim[0] is the width and dim[1] the height, both in em; setResizable(false) keeps the
        // window at this computed size.
        double[] dim = getDialogDimensions(message, style);
        confirm.setWidth(format(dim[0]) + "em");
        confirm.setHeight(format(dim[1]) + "em");
        confirm.setResizable(false);

        return confirm;
    }

    /**
     * Three-button builder: OK sets confirmed to true and notOk sets it to false. Cancel leaves
     * the confirmed flag untouched, so the listener sees whatever value it already held.
     */
    public ConfirmDialog create(String caption, String message, String okCaption, String cancelCaption, String notOkCaption, int style) {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.setCaption(caption != null ? caption : DEFAULT_CAPTION);

        confirm.addCloseListener(new Window.CloseListener() {
            @Override
            public void windowClose(Window.CloseEvent ce) {
                if (confirm.isEnabled()) {
                    confirm.setEnabled(false);
                    confirm.setConfirmed(false);

                    if (confirm.getListener() != null) {
                        confirm.getListener().onClose(confirm);
                    }
                }
            }
        });

        VerticalLayout verticalPanel = new VerticalLayout();
        verticalPanel.setSizeFull();
        verticalPanel.setSpacing(true);
        verticalPanel.setMargin(true);
        confirm.setContent(verticalPanel);

        // Create Message label
        Label text = new Label(message, ContentMode.HTML);

        // Set width to null (undefined) to recompute width of label so it
        // wouldn't be wrapped by dialogs content area
        text.setWidth(null);
        confirm.setMessageLabel(text);

        verticalPanel.addComponent(text);
        verticalPanel.setComponentAlignment(text, Alignment.MIDDLE_CENTER);

        HorizontalLayout buttons = new HorizontalLayout();
        buttons.setMargin(false);
        buttons.setSpacing(true);
        buttons.setHeight(format(BUTTON_HEIGHT) + "em");
        buttons.setWidth(null);
        verticalPanel.addComponent(buttons);
        verticalPanel.setComponentAlignment(buttons, Alignment.BOTTOM_CENTER);

        confirm.setFooterVisible(false);

        Label spacer = new Label("");
        buttons.addComponent(spacer);
        spacer.setWidth("100%");
        buttons.setExpandRatio(spacer, 1);

        Button ok = new Button(okCaption != null ? okCaption : DEFAULT_OK_CAPTION);
        ok.setData(true);
        ok.setClickShortcut(KeyCode.ENTER, null);
        ok.setStyleName(ValoTheme.BUTTON_PRIMARY);
        ok.focus(); // default focus
        buttons.addComponent(ok);
        buttons.setComponentAlignment(ok, Alignment.BOTTOM_CENTER);
        confirm.setOkButton(ok);

        Button notOk = new Button(notOkCaption);
        notOk.setData(false);
        notOk.setStyleName(ValoTheme.BUTTON_PRIMARY);
        buttons.addComponent(notOk);
        buttons.setComponentAlignment(notOk, Alignment.BOTTOM_CENTER);
        confirm.setCancelButton(notOk);

        Button cancel = new Button(cancelCaption != null ? cancelCaption : DEFAULT_CANCEL_CAPTION);
        cancel.setData(null);
        cancel.setClickShortcut(KeyCode.ESCAPE, null);
        buttons.addComponent(cancel);
        buttons.setComponentAlignment(cancel, Alignment.BOTTOM_CENTER);
        confirm.setCancelButton(cancel);

        // Unlike the two-button handler, this one removes the window from its UI before notifying
        // the listener, and a click on cancel skips setConfirmed.
        Button.ClickListener cb = new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                if (confirm.isEnabled()) {
                    confirm.setEnabled(false);
                    Button b = event.getButton();
                    if (b != cancel) {
                        confirm.setConfirmed(b == ok);
                    }
                    UI parent = confirm.getUI();
                    parent.removeWindow(confirm);

                    if (confirm.getListener() != null) {
                        confirm.getListener().onClose(confirm);
                    }
                }
            }
        };

        cancel.addClickListener(cb);

        ok.addClickListener(cb);

        notOk.addClickListener(cb);

        double[] dim = getDialogDimensions(message, style);
        confirm.setWidth(format(dim[0]) + "em");
        confirm.setHeight(format(dim[1]) + "em");
        confirm.setResizable(false);

        return confirm;
    }

    /**
     * Calculates dialog dimensions.
     *
     * @param message dialog message
     * @param style   dialog color scheme
     * @return width and height of dialog
     */
    protected double[] getDialogDimensions(String message, int style) {

        // Each character is estimated at 0.5em wide and each text row at 1.5em high. A
        // 100-character message gives a length of 50em, 2 rows, a width of 40em and a height of
        // 3em, so the result is {42, 13.5} when style is not 2.
        double chrW = 0.5;
        double chrH = 1.5;
        double length = chrW * message.length();
        // Rows are the number of MAX_WIDTH-wide lines the text fills, rounded up. An empty message
        // gives 0 rows and a 0em height, which MIN_HEIGHT later lifts to 1em, with the width
        // lifted to 20em.
        double rows = Math.ceil(length / MAX_WIDTH);

        // line breaks add rows only for style -1
        if (style == -1) {
            rows += count("\n", message);
        }

        double width = Math.min(MAX_WIDTH, length);
        // Height is capped at 30em, then rounded up to a whole em; for example, 3 rows give 4.5em,
        // which becomes 5em.
        double height = Math.ceil(Math.min(MAX_HEIGHT, rows * chrH));

        width = Math.max(width, MIN_WIDTH);
        height = Math.max(height, MIN_HEIGHT);

        double btnHeight = BUTTON_HEIGHT;
        // Style 2 uses a 5em vertical margin and every other style uses 8em; the horizontal margin
        // is always 2em.
        double vmargin = (style == 2) ? 5. : 8.;
        double hmargin = 2.;

        double res[] = {width + hmargin, height + btnHeight + vmargin};

        return res;
    }

    /**
     * Counts occurrences of a substring in a string.
     *
     * @param substr substring
     * @param str    string for search
     * @return number of occurrences of substring
     */
    private static int count(final String substr, final String str) {
        int count = 0;

        int pos = -1;

        // Each search starts at pos + 1 after a hit, so overlapping matches are counted ("aa" in
        // "aaa" counts 2). Starting pos at -1 makes the first search begin at index 0.
        while ((pos = str.indexOf(substr, pos + 1)) >= 0) {
            count++;
        }

        return count;
    }

    /**
     * Converts number to string with at most one fraction digit.
     *
     * @param n input number
     * @return converted double number
     */
    private String format(double n) {
        // Locale.ENGLISH gives a dot as the decimal separator, and turning off grouping avoids
        // thousands commas, so outputs such as "13.5" or "42" form valid CSS em values. A new
        // formatter is built on each call.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);

        return nf.format(n);
    }
}
