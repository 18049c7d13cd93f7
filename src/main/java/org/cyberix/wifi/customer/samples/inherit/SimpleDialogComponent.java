package org.cyberix.wifi.customer.samples.inherit;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

import org.cyberix.wifi.customer.client.samples.inherit.SimpleDialogState;

/* Класс "модального окна". */

public class SimpleDialogComponent extends Window {

    public SimpleDialogComponent() {
        super();
    }

    public SimpleDialogComponent(String dialogTitle) {
        super(dialogTitle);

    }

    /**
     * Narrowing the return type makes Vaadin create a SimpleDialogState as this window's shared
     * state, which is why the cast holds.
     */
    @Override
    protected SimpleDialogState getState() {
        return (SimpleDialogState) super.getState();
    }

    /**
     * Sets the component that the client side uses as the dialog's panel for
     * buttons
     *
     * @param c component placed in the footer
     */
    public void makeFooter(Component c) {
        getState().buttonsPanelConnector = c;
    }

    public void setMinWidth(int widthInPixels) {
        getState().minWidth = widthInPixels;
    }

    public void setMinHeight(int heightInPixels) {
        getState().minHeight = heightInPixels;
    }

    public void setMaxHeight(int heightInPixels) {
        getState().maxHeight = heightInPixels;
    }

    public void setMaxWidth(int heightInPixels) {
        getState().maxWidth = heightInPixels;
    }

    public void setFooterVisible(boolean visible) {
        getState().footerVisibility = visible;
    }

    /**
     * Align simple dialog window to bottom right and adjust it's max size
     *
     * @param paddingBottom offset of the dialog from the bottom edge.
     * @param paddingRight offset of the dialog from the right edge.
     * @param height maximum height of dialog in pixels.
     * @param width maximum width of dialog in pixels.
     */
    public void alignBottomRight(int paddingBottom, int paddingRight, int height, int width) {
        // This overwrites any max size set earlier; the right padding becomes offsetX and the
        // bottom padding becomes offsetY.
        getState().centered = false;
        getState().maxHeight = height;
        getState().maxWidth = width;

        getState().offsetX = paddingRight;
        getState().offsetY = paddingBottom;
    }

    /**
     * Fixed size doubles as the minimum, e.g. setSize(400, 300) gives 400x300 px, never smaller.
     */
    public void setSize(int widthPx, int heightPx) {
        setWidth(widthPx, Sizeable.Unit.PIXELS);
        setMinWidth(widthPx);
        setHeight(heightPx, Sizeable.Unit.PIXELS);
        setMinHeight(heightPx);
    }

    public void addFooter(Component footer) {
        // Null or single-component content throws here before anything changes.
        if (!(getContent() instanceof ComponentContainer)) {
            throw new IllegalStateException("Content component must be able to"
                    + " content multiple components");
        }
        ComponentContainer cc = (ComponentContainer) getContent();
        // The footer is added to the content before being marked as the footer panel.
        cc.addComponent(footer);
        makeFooter(footer);
    }
}
