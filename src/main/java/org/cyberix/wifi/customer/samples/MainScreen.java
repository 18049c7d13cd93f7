/*
 * Builds the screen shown after login: a side menu beside a content container that a Navigator
 * fills with one view at a time. The constructor registers a view provider and a menu entry for
 * each tab that the tab repository marks as existing and the user may read. It also adds links
 * enabled by system config and law and logout entries, then registers itself as the navigator's
 * view change listener. beforeViewChange can veto navigation and stores the leaving view's
 * controls; afterViewChange loads the arriving view's controls and marks its menu item active.
 * Event bus handlers flag menu buttons until clicked and collect finished exports in one window.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.navigator.ViewProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Supplier;

import net.engio.mbassy.listener.Handler;
import net.engio.mbassy.listener.Listener;

import org.cyberix.ui.IBeforeViewChange;
import org.cyberix.ui.ICyberixView;
import org.cyberix.ui.IRewrite;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.FocusLosingButton;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.eventbus.events.CreateReportEvent;
import org.cyberix.wifi.customer.eventbus.events.ExportQueueEvent;
import org.cyberix.wifi.customer.export.common.Export;
import org.cyberix.wifi.customer.export.ui.MyReportsWindow;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.EventDrivenVaadinSession;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.b2baccesspoints.B2BAccessPointsView;
import org.cyberix.wifi.customer.samples.b2bradiususers.B2BRadiusUsersView;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatEntView;
import org.cyberix.wifi.customer.samples.b2bstatistic.B2BStatHotView;
import org.cyberix.wifi.customer.samples.b2bstatistic.domain.B2BDStatDomainView;
import org.cyberix.wifi.customer.samples.help.DeveloperPanel;
import org.cyberix.wifi.customer.samples.pcrf.PcrfView;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.views.ClientStartView;
import org.cyberix.wifi.customer.samples.views.EventlogView;
import org.cyberix.wifi.customer.samples.views.GoHotWifiView;
import org.cyberix.wifi.customer.samples.views.GoPortalView;
import org.cyberix.wifi.customer.samples.views.GoToDpiView;
import org.cyberix.wifi.customer.samples.views.GoToSupportView;
import org.cyberix.wifi.customer.samples.views.HelpView;
import org.cyberix.wifi.customer.samples.views.LawInformationView;
import org.cyberix.wifi.customer.samples.views.LogoutView;
import org.cyberix.wifi.customer.samples.views.ReportsView;
import org.cyberix.wifi.customer.samples.views.SchedulerView;
import org.cyberix.wifi.customer.samples.views.SettingsView;
import org.cyberix.wifi.customer.samples.views.SmsStatisticView;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.cyberix.wifi.customer.samples.views.WiFiUsersView;
import org.cyberix.wifi.customer.samples.views.WirelessNetworkView;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.viewprovider.FunctionBasedViewProvider;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;

/**
 * This view is the apps main view, once the user is logged in. It provides a
 * menu for the different views of the app, and an
 * area for one content view at a time.
 */
@Listener
@SuppressWarnings("serial")
public class MainScreen extends HorizontalLayout implements ViewChangeListener {
    private final Menu menu;
    /**
     * Null when the reports tab does not exist or the user cannot read it, which is why
     * listenReportUpdates checks it before use.
     */
    private final FocusLosingButton reportMenuButton;
    /**
     * Null under the same conditions for the client start tab; listenNbiUpdates checks for that.
     */
    private final FocusLosingButton clientMenuButton;
    /**
     * Null when settings is not granted, and getSettingsMenuBtn hands that null on unchanged.
     */
    private final FocusLosingButton settingsMenuBtn;
    /**
     * Created in every case, even when the settings tab gets no provider, and shared by every
     * navigation to settings.
     */
    private final SettingsView settingsView;

    public MainScreen(final WiFiCustomerUI ui, final TemplatedSmsConfiguration templatedSmsConfiguration) {
        // Label and cache initialisation runs before any tab label or repository lookup below.
        SystemLangLabel.initAllLabels();
        Cache.init();
        setStyleName("main-screen");

        final CssLayout viewContainer = new CssLayout();
        viewContainer.addStyleName("valo-content");
        viewContainer.setSizeFull();

        // Without a wrapped session a blank UserInfo is used, so the permission checks below still
        // have an object to ask.
        UserInfo userInfo = CurrentUser.getSessionWrapped()
                .map(EventDrivenVaadinSession::getUserInfo)
                .orElse(new UserInfo());
        Log.L.info("Current user = " + userInfo.toStringShort());

        // The fragment state is set to the client start view name before the Navigator is built on
        // this manager, so that name is its starting state.
        Navigator.UriFragmentManager stateManager = new Navigator.UriFragmentManager(ui.getPage());
        stateManager.setState(TabManId.clientStart.name());
        final Navigator navigator = new Navigator(ui, stateManager,
                new Navigator.ComponentContainerViewDisplay(viewContainer));
        // ErrorView is also rejected in beforeViewChange, so navigating to an unknown name leaves
        // the current view in place.
        navigator.setErrorView(ErrorView.class);
        // The menu must exist before any createMenuProvider or addView call, since both add
        // components to it.
        menu = new Menu(navigator);

        // The returned button is kept so that listenNbiUpdates can flag it later.
        clientMenuButton = createMenuProvider(TabManId.clientStart, userInfo, navigator, ClientStartView.class, FontAwesome.PLAY_CIRCLE);

        createMenuProvider(TabManId.statistic, userInfo, navigator, StatisticView.class, FontAwesome.LINE_CHART);

        createMenuProvider(TabManId.smsStats, userInfo, navigator, SmsStatisticView.class, FontAwesome.COMMENTING_O);

        createMenuProvider(TabManId.b2bStatHotspot, userInfo, navigator, B2BStatHotView.class, FontAwesome.BAR_CHART);

        createMenuProvider(TabManId.b2bStatEnterprise, userInfo, navigator, B2BStatEntView.class, FontAwesome.BAR_CHART);

        createMenuProvider(TabManId.b2bStatisticDomain, userInfo, navigator, B2BDStatDomainView.class, FontAwesome.BAR_CHART);

        createMenuProvider(TabManId.users, userInfo, navigator, WiFiUsersView.class, FontAwesome.GROUP);

        createMenuProvider(TabManId.b2bRadiusUsers, userInfo, navigator, B2BRadiusUsersView.class, FontAwesome.GROUP);

        createMenuProvider(TabManId.b2bAccessPoints, userInfo, navigator, B2BAccessPointsView.class, FontAwesome.BULLSEYE);

        createMenuProvider(TabManId.wirelessNetworkType, userInfo, navigator, WirelessNetworkView.class, FontAwesome.WIFI);

        createMenuProvider(TabManId.eventlog, userInfo, navigator, EventlogView.class, FontAwesome.TABLE);

        createMenuProvider(TabManId.scheduler, userInfo, navigator, SchedulerView.class, FontAwesome.CALENDAR_TIMES_O);

        reportMenuButton = createMenuProvider(TabManId.reports, userInfo, navigator, ReportsView.class, FontAwesome.FILE_TEXT_O);

        createMenuProvider(TabManId.portal, userInfo, navigator, GoPortalView.class, FontAwesome.GLOBE);

        // Same tab and read gate as createMenuProvider, but the menu entry is a link component
        // with a theme image, not a button with a click listener.
        final TabManD tab = TabRepository.getInstance().get(TabManId.hotWifiLink.getType());
        if (tab.isExist() && userInfo.isRead(TabManId.hotWifiLink.getType())) {
            Navigator.ClassBasedViewProvider hotWiFiLinkViewProvider = new Navigator.ClassBasedViewProvider(
                    TabManId.hotWifiLink.getType().name(), GoHotWifiView.class);
            navigator.addProvider(hotWiFiLinkViewProvider);
            final Component goHotWifiLink = GoHotWifiView.createGoHotWifiLink(TabManId.hotWifiLink.getType(), new ThemeResource("img/ADPlatform.svg"));
            addView(TabManId.hotWifiLink.getType(), goHotWifiLink);
        }

        // Boolean.parseBoolean yields false for null or any text other than true ignoring case, so
        // a missing setting hides the link; for example TRUE shows it and yes does not.
        final boolean dpiLinkEnabled = Boolean.parseBoolean(
                App.getInstance().getSystemConfig().get(Setting.DPI_LINK_ENABLED.getKey()));
        if (dpiLinkEnabled) {
            Navigator.ClassBasedViewProvider goDpiViewProvider = new Navigator.ClassBasedViewProvider(
                    TabManId.b2bToDPI.getType().name(), GoToDpiView.class);
            navigator.addProvider(goDpiViewProvider);
            final Component link = GoToDpiView.createLink(FontAwesome.FILTER);
            addView(TabManId.b2bToDPI.getType(), link);
        }

        final boolean supportLinkEnabled = Boolean.parseBoolean(
                App.getInstance().getSystemConfig().get(Setting.SUPPORT_LINK_ENABLED.getKey()));
        if (supportLinkEnabled) {
            Navigator.ClassBasedViewProvider goToSupportProvider = new Navigator.ClassBasedViewProvider(
                    TabManId.b2bSupportLink.getType().name(), GoToSupportView.class);
            navigator.addProvider(goToSupportProvider);
            final Component goToSupportLink = GoToSupportView.createLink();
            addView(TabManId.b2bSupportLink.getType(), goToSupportLink);
        }

        // The supplier is called only if settings passes the tab and read checks; its provider
        // then returns this same instance on every navigation, so the view's state survives
        // leaving and returning.
        settingsView = new SettingsView(templatedSmsConfiguration);
        settingsMenuBtn = createMenuProvider(TabManId.settings, userInfo, navigator,
                () -> new FunctionBasedViewProvider(TabManId.settings.getType().name(), () -> settingsView), FontAwesome.COG);


        createMenuProvider(TabManId.pcrfCommon, userInfo, navigator, PcrfView.class, FontAwesome.ROCKET);

        createMenuProvider(TabManId.helpView, userInfo, navigator, HelpView.class, FontAwesome.INFO);

        // Law and logout skip the tab repository and permission checks, so every user gets these
        // two entries.
        final Navigator.ClassBasedViewProvider lawViewProvider = new Navigator.ClassBasedViewProvider(
                TabManId.law.getType().name(), LawInformationView.class);
        navigator.addProvider(lawViewProvider);
        final FocusLosingButton lawButton = new FocusLosingButton(TabManId.law.getType().getLabel(), (Button.ClickListener & Serializable) event -> {
            navigator.navigateTo(TabManId.law.getType().name());
        });
        lawButton.setPrimaryStyleName("valo-menu-item");
        lawButton.setIcon(FontAwesome.BALANCE_SCALE);
        lawButton.setId(TabManId.law.getDomId().getId());
        addView(TabManId.law.getType(), lawButton);

        final Navigator.ClassBasedViewProvider logoutViewProvider = new Navigator.ClassBasedViewProvider(
                TabManId.logout.getType().name(), LogoutView.class);
        navigator.addProvider(logoutViewProvider);
        final FocusLosingButton logoutButton = new FocusLosingButton(TabManId.logout.getType().getLabel(), (Button.ClickListener & Serializable) event -> {
            navigator.navigateTo(TabManId.logout.getType().name());
        });

        logoutButton.setPrimaryStyleName("valo-menu-item");
        logoutButton.setIcon(FontAwesome.SIGN_OUT);
        logoutButton.setId(TabManId.logout.getDomId().getId());
        addView(TabManId.logout.getType(), logoutButton);

        // The listener is added only after all providers; the debug view gets no menu entry and is
        // reached only by its name.
        navigator.addViewChangeListener(this);
        navigator.addView("debug", DeveloperPanel.class);

        // The menu is added first and the container gets expand ratio 1, so the content takes all
        // width the menu leaves.
        addComponent(menu);
        addComponent(viewContainer);
        setExpandRatio(viewContainer, 1);
        setSizeFull();

        // Subscribing last means the handlers can only fire once every final field is assigned;
        // with no session nothing subscribes and the handlers never run.
        CurrentUser.getSessionWrapped()
                .map(EventDrivenVaadinSession::getUserEventBus)
                .ifPresent(bus -> bus.subscribe(this));
    }

    /**
     * Wraps the view class in a class based provider named after the tab type, so the name used by
     * the button's navigateTo matches the provider.
     */
    private FocusLosingButton createMenuProvider(TabManId tabManId, UserInfo userInfo, Navigator navigator, Class<? extends View> viewClass, Resource defaultIcon) {
        return createMenuProvider(tabManId, userInfo, navigator,
                () -> new Navigator.ClassBasedViewProvider(tabManId.getType().name(), viewClass),
                defaultIcon);
    }

    /**
     * Returns null and registers nothing when the tab does not exist or the user lacks read
     * access; otherwise the supplier is called once, its provider added, and a button built with
     * the tab's label and DOM id is put in the menu.
     */
    private FocusLosingButton createMenuProvider(TabManId tabManId, UserInfo userInfo, Navigator navigator, Supplier<? extends ViewProvider> viewProviderSupplier, Resource defaultIcon) {
        final TabManD tab = TabRepository.getInstance().get(tabManId.getType());
        if (tab.isExist() && userInfo.isRead(tabManId.getType())) {
            ViewProvider viewProvider = viewProviderSupplier.get();
            navigator.addProvider(viewProvider);
            final FocusLosingButton clientMenuButton = new FocusLosingButton(tabManId.getType().getLabel());
            clientMenuButton.setId(tabManId.getDomId().getId());

            // A click restores the default icon and drops the notify-menu style that the bus
            // handlers set, then navigates to the tab's view name.
            clientMenuButton.addClickListener((Button.ClickListener & Serializable) event -> {
                clientMenuButton.setIcon(defaultIcon);
                clientMenuButton.removeStyleName("notify-menu");
                navigator.navigateTo(tabManId.getType().name());
            });

            clientMenuButton.setPrimaryStyleName("valo-menu-item");
            clientMenuButton.setIcon(defaultIcon);

            addView(tabManId.getType(), clientMenuButton);
            return clientMenuButton;
        } else {
            return null;
        }
    }

    private void addView(TabManType tabManType, Component button) {
        menu.addViewComponent(tabManType, button);
    }

    @Override
    public boolean beforeViewChange(final ViewChangeEvent event) {
        final View oldView = event.getOldView();
        final View newView = event.getNewView();
        if (newView instanceof ErrorView) {
            return false;
        }

        if (newView instanceof IBeforeViewChange) {
            IBeforeViewChange beforeViewChange = (IBeforeViewChange) newView;
            if (!beforeViewChange.beforeViewChange()) {
                return false;
            }
        }

        // An edited but valid old view does not block navigation: the dialog is shown, the method
        // goes on to return true, and save or reset runs later in the callback on the view already
        // left.
        if (oldView instanceof ICyberixView) {
            final ICyberixView cyberixView = (ICyberixView) oldView;
            if (!cyberixView.validate()) {
                GuiTools.showErrorNotification(Msg.getMessage("propitemview.validationerror"));
                return false;
            } else if (cyberixView.isEdited()) {
                ConfirmDialog.show(UI.getCurrent(),
                        Msg.getMessage("propitemview.savechanges.caption"),
                        Msg.getMessage("propitemview.savechanges.message"),
                        Msg.getMessage("propitemview.savechanges.yes"),
                        Msg.getMessage("propitemview.savechanges.no"),
                        dialog -> {
                            // A failed save or reset is reported to the user and logged, then
                            // still falls through to the rewrite below.
                            try {
                                if (dialog.isConfirmed()) {
                                    cyberixView.save();
                                } else {
                                    cyberixView.reset();
                                }

                            } catch (final Exception e) {
                                GuiTools.showNotification(Msg.getMessage("propitemview.savechanges.failedtosave"), Notification.Type.ERROR_MESSAGE);
                                Log.L.error(Convert.concatObj(new Object[]{"Save ICyberixView error : ", e.getMessage()}), e);
                            }
                            // The new view is rewritten only after the old view's save or reset,
                            // so it can show the data as they stand after that.
                            if (newView instanceof IRewrite) {
                                final IRewrite rewrite = (IRewrite) newView;
                                rewrite.rewrite();
                            }
                        });
            }
        }
        // Controls of the old view are stored even while the save dialog is still open; a failure
        // here is only logged and does not cancel navigation.
        try {
            if (oldView instanceof ITab) {
                ITab tab = (ITab) oldView;
                tab.storeControls();
            } else if (oldView != null) {
                Log.L.error("Please implement ITab at: %s", oldView);
            }

        } catch (final Exception e) {
            Log.FILE.error("Error while store controls", e);
        }
        return true;
    }

    @Override
    public void afterViewChange(final ViewChangeEvent event) {
        final View newView = event.getNewView();

        try {
            if (newView instanceof ITab) {
                ITab tab = (ITab) newView;
                tab.loadControls();
                tab.reload();
                tab.rewrite();
            } else {
                Log.L.error("Please implement ITab at: " + newView);
            }

        } catch (final Exception e) {
            Log.FILE.error("Error while store controls: " + e);
        }

        Log.FILE.debug("Menu name = " + event.getViewName());
        // For menu providers the view name equals the tab type name, which selects the menu item
        // to highlight.
        menu.setActiveView(event.getViewName());
    }

    @Handler
    public void listenReportUpdates(final CreateReportEvent createReportEvent) {
        if (reportMenuButton != null) {
            reportMenuButton.addStyleName("notify-menu");
            reportMenuButton.setIcon(FontAwesome.FILE_TEXT);
        }
    }

    @Handler
    public void listenNbiUpdates(final ClientViewNotificationEvent clientViewNotificationEvent) {
        if (clientMenuButton != null) {
            clientMenuButton.setIcon(FontAwesome.FILE_TEXT);
            clientMenuButton.addStyleName("notify-menu");
        }
    }

    public FocusLosingButton getSettingsMenuBtn() {
        return settingsMenuBtn;
    }

    public SettingsView getSettingsView() {
        return settingsView;
    }

    @Handler
    public void showExportWindow(ExportQueueEvent exportQueueEvent) {
        final Export export = exportQueueEvent.getExport();

        addExportToView(export);
    }

    private void addExportToView(Export export) {
        // accessSynchronously holds the session lock while the window list is read and changed, as
        // a bus handler may run outside a UI request.
        getUI().accessSynchronously(() -> {
            // Any window with the id EXPORT-finished is cast to MyReportsWindow, and the first one
            // found takes further exports, so they pile up in one window rather than opening one
            // window each.
            Optional<MyReportsWindow> notifyWin
                    = getUI().getWindows().stream()
                    .filter(w -> "EXPORT-finished".equals(w.getId()))
                    .map(w -> (MyReportsWindow) w).findFirst();


            if (notifyWin.isEmpty()) {
                final MyReportsWindow window = new MyReportsWindow();
                window.addItem(export);
                getUI().addWindow(window);
            } else {
                notifyWin.get().addItem(export);
            }
        });
    }

}
