/*
 * Debug view built as a set of tabs. It shows the current user's attributes, the language
 * dictionary's debug and error text, and slow-query timing tables. Tab manager and session tabs
 * are added only for users who are both root and superuser. The displayed components are fields of
 * the outer panel. The inner tab classes only place them in their layouts, and the outer enter()
 * and ReloadsTab.reload() fill them. enter() refreshes the language and privilege tabs on each
 * entry to the view. The slow-query tables are rebuilt only when reload() is called on ReloadsTab.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.TreeMap;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.slowquery.SlowQueryCollector;
import org.cyberix.ui.slowquery.SlowQueryEntry;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.sessions.SessionPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManPanel;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

/**
 * Представление отладочной информации
 *
 */
public class DeveloperPanel extends TabbedView {
   public static final String VIEW_NAME = "debug";

   /**
    * These four components belong to the outer panel. Inner tabs lay them out, while enter() and
    * reload() set their values, so the tabs show whatever was last written.
    */
   private final TextArea languageInfo = new TextArea();
   private final TextArea languageErrors = new TextArea(SystemLangLabel.LanguageErrors.getName());
   private final Label privileges = new Label("", ContentMode.HTML);
   private final Label slowQueries = new Label("", ContentMode.HTML);
   /**
    * Duration pattern with seconds and milliseconds only. For example, 1234 ms formats as
    * "01.234". Because the pattern has no minutes token, 75000 ms formats as "75.000".
    */
   private static final String DURATIONF = "ss.SSS";


   public DeveloperPanel() {
      // The view name is passed as all three of TabbedView's constructor arguments.
      super(VIEW_NAME, VIEW_NAME, VIEW_NAME);
      addTab(new UserTab());
      addTab(new DictionaryTab());
      // The current user is checked when the panel is constructed, so which tabs exist is fixed
      // for the panel's lifetime.
      if (CurrentUser.get().isRoot() && CurrentUser.get().isSuperuser())
         addTab(new TabManPanel());
      if (CurrentUser.get().isRoot() && CurrentUser.get().isSuperuser())
         addTab(new SessionPanel());
      addTab(new ReloadsTab());
   }

   private class DictionaryTab extends VerticalLayout implements ITabbedView {
      DictionaryTab() {
         setMargin(true);
         setSpacing(true);

         languageInfo.setWordwrap(true);
         languageInfo.setWidth(95F, Sizeable.Unit.PERCENTAGE);
         addComponent(languageInfo);
         // Equal expand ratios give the dictionary text and the error text equal shares of the
         // spare height.
         setExpandRatio(languageInfo, 0.5f);

         languageErrors.setWordwrap(true);
         languageErrors.setWidth(95F, Sizeable.Unit.PERCENTAGE);
         addComponent(languageErrors);
         setExpandRatio(languageErrors, 0.5f);
      }

      @Override
      public String getCaption() {
         return SystemLangLabel.LanguageInfo.getName();
      }

      @Override
      public String getName() {
         return SystemLangLabel.LanguageInfo.name();
      }

      @Override
      public DomId getDomId() {
         return null;
      }
   }
   private class UserTab extends VerticalLayout implements ITabbedView {

      UserTab() {
         setMargin(true);
         addComponent(privileges);
         setExpandRatio(privileges, 1.0F);
      }

      @Override
      public String getCaption() {
         return Msg.getMessage("view.statistic.privileges");
      }

      @Override
      public String getName() {
         return "privileges";
      }

      @Override
      public DomId getDomId() {
         return null;
      }
   }
   @Override
   public String getCaption() {
      return SystemLangLabel.DeveloperMenu.getName();
   }

   @Override
   public void enter(ViewChangeListener.ViewChangeEvent viewChangeEvent) {
      // Reloaded on every entry, so the text areas reflect the language collector's state at that
      // moment.
      languageInfo.setValue(CommonLanguageCollector.getAllDebug());
      languageErrors.setValue(CommonLanguageCollector.getAllError());

      UserInfo userInfo = CurrentUser.get();
      StringBuilder sb = new StringBuilder();
      // The TreeMap keeps groups in sorted name order, so grouped sections always print
      // alphabetically.
      TreeMap<String, StringBuilder> sbs = new TreeMap<>();

      // Attributes whose name maps to a group in Cache are collected per group. Attributes without
      // a group go straight into the main text and therefore appear before any group heading.
      for (NbiAttr uattr : userInfo.getAttrList()) {
         String group = Cache.getGroupByName(uattr.getName());
         if (group != null) {
            StringBuilder sbb = sbs.get(group);
            if (sbb == null) {
               sbb = new StringBuilder();
               sbs.put(group, sbb);
            }
            // The leading &nbsp; keeps the indent visible, since HTML would collapse plain leading
            // spaces. For name "x", oper "=" and value "1" the line is "&nbsp;   x=1".
            sbb.append("&nbsp;   ").append(uattr.getName()).append(uattr.getOper()).append(uattr.getValue()).append("\n");
         } else {
            sb.append("&nbsp;   ").append(uattr.getName()).append(uattr.getOper()).append(uattr.getValue()).append("\n");
         }

      }
      // Each group prints as its name on one line followed by its attribute lines. For example,
      // attribute a with no group and attribute b in group G give the a line, then "G", then the b
      // line.
      for (String group : sbs.keySet()) {
         sb.append(group).append('\n').append(sbs.get(group));
      }

      // The built text is passed through HtmlTools.textToHtml before going into the HTML label.
      privileges.setValue(HtmlTools.textToHtml(sb.toString()));
   }

   @Override
   public DomId getDomId() {
      return null;
   }

   private class ReloadsTab extends VerticalLayout
      implements ITabbedView, ITab {
      ReloadsTab() {
         setMargin(true);
         addComponent(slowQueries);
         setExpandRatio(slowQueries, 1.0F);
      }

      @Override
      public String getCaption() {
         return "Slow queries";
      }

      @Override
      public void loadControls() {
      }

      @Override
      public String getName() {
         return "slowQueries";
      }

      @Override
      public DomId getDomId() {
         return null;
      }

      @Override
      public void rewrite() {
      }

      /**
       * Header cells shared by all three tables, matching the key, max, last and count values
       * written per row.
       */
      private final String[] columns = new String[] {"id", "max", "last", "count"};
      private final String reloadsTitle = "Reloads, s:\n";
      private final String controlLoadTitle = "Control loading, s:\n";
      private final String controlStoreTitle = "Control storing, s:\n";


      @Override
      public void reload() {
         // Builds three sections in a fixed order: reloads, then control loading, then control
         // storing. Each is a title followed by an HTML table.
         StringBuilder sb = new StringBuilder();
         sb.append(reloadsTitle);
         sb.append("<table>");
         sb.append(HtmlTools.makeTableHead(columns));
         // The comparator takes e2 before e1, so rows are sorted by max time in descending order.
         // The entry value is cast to SlowQueryEntry to read the max and last durations, which are
         // formatted with DURATIONF, and the count.
         SlowQueryCollector.getReloads().stream()
            .sorted((e1, e2) -> Long.compare(((SlowQueryEntry) e2.getValue()).getMax(),
                                             ((SlowQueryEntry) e1.getValue()).getMax()))
            .forEach(e -> sb.append(
                        HtmlTools.makeTableRow(e.getKey(), 
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getMax(), DURATIONF),
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getLast(), DURATIONF),
                                               Long.toString(((SlowQueryEntry) e.getValue()).getCount()))));
         sb.append("</table>");

         sb.append(controlLoadTitle);
         sb.append("<table>");
         sb.append(HtmlTools.makeTableHead(columns));
         // Same row building and descending-max order as the reloads table, over the load-control
         // entries.
         SlowQueryCollector.getLoadControls().stream()
            .sorted((e1, e2) -> Long.compare(((SlowQueryEntry) e2.getValue()).getMax(),
                                             ((SlowQueryEntry) e1.getValue()).getMax()))
            .forEach(e -> sb.append(
                        HtmlTools.makeTableRow(e.getKey(), 
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getMax(), DURATIONF),
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getLast(), DURATIONF),
                                               Long.toString(((SlowQueryEntry) e.getValue()).getCount()))));
         sb.append("</table>");

         sb.append(controlStoreTitle);
         sb.append("<table>");
         sb.append(HtmlTools.makeTableHead(columns));
         // Same again for the save-control entries.
         SlowQueryCollector.getSaveControls().stream()
            .sorted((e1, e2) -> Long.compare(((SlowQueryEntry) e2.getValue()).getMax(),
                                             ((SlowQueryEntry) e1.getValue()).getMax()))
            .forEach(e -> sb.append(
                        HtmlTools.makeTableRow(e.getKey(), 
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getMax(), DURATIONF),
                                               DurationFormatUtils.formatDuration(
                                                  ((SlowQueryEntry) e.getValue()).getLast(), DURATIONF),
                                               Long.toString(((SlowQueryEntry) e.getValue()).getCount()))));
         sb.append("</table>");
         // The whole text, tables included, is run through HtmlTools.textToHtml before it goes
         // into the HTML label.
         slowQueries.setValue(HtmlTools.textToHtml(sb.toString()));
      }

      @Override
      public void storeControls() {
      }
   }
}
