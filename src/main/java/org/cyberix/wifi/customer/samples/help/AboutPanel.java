/*
 * Builds the About help tab. The constructor only sets the id, size and style, and all content
 * comes from reload, which clears the layout and then adds a centred form of fixed width. The form
 * holds the UI title from the settings and the application's date version. Because reload removes
 * every component first, calling it again replaces the form instead of adding a second one.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.vaadin.viritin.label.MLabel;

/**
 * Help tab with the program's name and version; content is built on each reload.
 */
public class AboutPanel extends VerticalLayout implements ITabbedView, ITab {
    public static final String VIEW_NAME = "About";
    public static final String ID = "Cyberix-Tab-Help-About";

    public AboutPanel() {
        setId(ID);
        setSizeFull();
        setStyleName("about-view");
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.about.name");
    }

    @Override
    public void reload() {
        // Without this, each reload would add another form below the previous one.
        removeAllComponents();

        FormLayout form = new FormLayout();
        form.setMargin(true);
        form.setStyleName("light");
        form.setWidth(600, Sizeable.Unit.PIXELS);

        // The title is read from the settings on every reload, so a changed UI_TITLE shows the
        // next time the tab reloads.
        form.addComponent(new MLabel(App.getInstance().getSettings().get(Setting.UI_TITLE))
                .withStyleName("header-in-form"));
        form.addComponent(new MLabel(App.getInstance().getDateVersion())
                .withCaption(Msg.getMessage("view.about.version")));

        addComponent(form);
        setComponentAlignment(form, Alignment.MIDDLE_CENTER);
    }

    /**
     * The tab has no input controls, so loading, rewriting and storing them do nothing.
     */
    @Override
    public void loadControls() {
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
    }

    /**
     * No DOM id of its own for the tab header.
     */
    @Override
    public DomId getDomId() {
        return null;
    }
}
