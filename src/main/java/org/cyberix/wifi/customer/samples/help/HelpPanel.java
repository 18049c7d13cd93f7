/*
 * Help tab view whose constructor shows a localized HTML template, with support text taken from
 * the "message.template.doc" setting. It also holds a manuals tree: manualContent maps numeric ids
 * to ManualsItem entries. enter() resolves each URL parameter token from its alias to a tree
 * title. For the final token it shows that item's lazily built page in the right-hand split pane,
 * selects it in the tree and rewrites the address bar from the item's parent chain. These steps
 * depend on manualContent and tree holding entries with matching titles.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomLayout;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class HelpPanel extends VerticalLayout
    implements
    ITab,
    ITabbedView,
    View {
    public static final String VIEW_NAME = "Help";
    public static final String ID = "Cyberix-Tab-Help-Help";

    /**
     * Only the second (right) component is ever set, by swapLayouts, to the selected manual page.
     */
    private final HorizontalSplitPanel hsplit = new HorizontalSplitPanel();
    /**
     * Keyed by item id; ManualsItem.parentId holds such an id as a string, which getSubPath parses
     * back into a key.
     */
    private final Map<Integer, ManualsItem> manualContent = new HashMap<>();
    //region Structures for manuals
    private Tree tree = new Tree();

    //endregion
    //region Fields
    private final String parentViewName;
    //endregion

    /**
     * Help panel constructor.
     *
     * @param parentName
     */
    public HelpPanel(
        String parentName
    ) {
        setId(ID);
        this.parentViewName = parentName;

        // The template name is the localized "about.html.path" plus "/helpview", and the support
        // label fills its "support" slot as HTML.
        final CustomLayout aboutContent = new CustomLayout(Msg.getMessage("about.html.path")+"/helpview");
        aboutContent.setStyleName("about-content");
        aboutContent.addComponent(
            new Label(App.getInstance().getSettings().get("message.template.doc", null), ContentMode.HTML),
            "support");

        setSizeFull();

        setStyleName("about-view");
        // Center it in the browser window
        addComponent(aboutContent);
        setComponentAlignment(aboutContent, Alignment.MIDDLE_CENTER);
        setSizeFull();
    }

    /**
     * A linear scan returning the title of the first item with this alias, or null when none
     * matches or the title is empty. If two items share an alias, HashMap iteration order decides
     * which one wins.
     */
    private String getTreeItemByAlias(String alias) {
        String title = null;
        for (Map.Entry<Integer, ManualsItem> entry : manualContent.entrySet()) {
            if ((alias.equals(entry.getValue().getAlias()))) {
                title = entry.getValue().getTitle();
                break;
            }
        }
        if (StringTools.isEmpty(title))
            return null;
        return title;
    }

    //region View members (Lifecycle)
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Переключим таб с хэлпом
        final StringTokenizer tokens = new StringTokenizer(event.getParameters(), "/");
        // Example: parameters "guide/setup" give "guide" with one token left, then "setup" with
        // none. Every token must resolve to a tree item, or the walk logs an error and stops;
        // empty parameters do nothing.
        while (tokens.hasMoreTokens()) {
            String str = tokens.nextToken();
            // Counted after nextToken(), so 0 means the current token is the last one.
            int tokensCnt = tokens.countTokens();
            String title = getTreeItemByAlias(str);
            Item item = tree.getItem(title);
            if (item == null) {
                Log.L.error("Wrong URL format.");
                return;
            }
            Collection<?> children = tree.getChildren(title);
            if ((children != null) && (tokensCnt != 0)) {
                continue;
            }
            // Only the last token changes the display: show its page, select it in the tree, then
            // sync the URL.
            if (tokensCnt == 0) {
                swapLayouts(title);
                tree.select(title);
                updateAddressBar(title);
                return;
            }
        }
    }

    /**
     * Смена отрисовываемого элемента help.
     *
     * @param title
     */
    private void swapLayouts(String title) {
        // Finds the item by title. An unknown title leaves the right pane unchanged.
        ManualsItem item = null;
        for (Map.Entry<Integer, ManualsItem> entry : manualContent.entrySet()) {
            if (title.equals(entry.getValue().getTitle())) {
                item = entry.getValue();
                break;
            }
        }
        if (item == null) {
            return;
        }
        loadHTMLContent(item);
        hsplit.setSecondComponent(item.getLayout());
    }

    /**
     * The layout is built on first display and cached in the item, so later visits reuse the same
     * component.
     */
    private void loadHTMLContent(ManualsItem item) {
        if (item.getLayout() == null) {
            final CustomLayout content = new CustomLayout(getLayoutPath(item.getUrl()));
            content.setSizeFull();
            content.setStyleName("help-view");
            item.setLayout(content);
        }
    }

    /**
     * Example: parent "About" and sub path "/guide/setup" give "!About/Help/guide/setup". Passing
     * false sets the fragment without firing a fragment-change event.
     */
    private void updateAddressBar(String id) {
        final String subUrl = getSubPath(id);
        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment(Convert.concatObj("!", parentViewName, "/", VIEW_NAME, subUrl), false);
    }

    /**
     * Recursive: a root item (empty parentId) yields "/alias", and a child yields its parent's
     * path plus "/" plus its own alias. Example: root "guide" with child "setup" whose parentId is
     * the root's id gives "/guide/setup". parentId must parse as an integer and be a key of
     * manualContent; a title that matches nothing yields "/".
     */
    private String getSubPath(String id) {
        String delimiter = "/";
        StringBuilder result = new StringBuilder();
        String currAlias = "";

        for (Map.Entry<Integer, ManualsItem> entry : manualContent.entrySet()) {
            if (id.equals(entry.getValue().getTitle())) {
                if (StringTools.isEmpty(entry.getValue().getParentId()))
                    return delimiter + entry.getValue().getAlias();

                currAlias = entry.getValue().getAlias();
                String parentTitle = manualContent.get(Integer.parseInt(entry.getValue().getParentId())).getTitle();

                result.append(getSubPath(parentTitle));
            }
        }
        return (result + "/" + currAlias);
    }

    /**
     * Manual page names are resolved relative to "../help/".
     */
    private static String getLayoutPath(String name) {
        String relPath = "../help/";
        return relPath + name;
    }
    //endregion

    //region ITab members
    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.help.name");
    }

    /**
     * The ITab lifecycle hooks do nothing for this tab; all content is built in the constructor
     * and in enter().
     */
    @Override
    public void rewrite() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void loadControls() {
    }

    @Override
    public void storeControls() {
    }
    //endregion

    @Override
    public DomId getDomId() {
        return DomId.TAB_HELP_HELP;
    }
}
