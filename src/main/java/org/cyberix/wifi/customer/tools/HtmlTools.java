/*
 * Builds HTML markup as strings for tables, lists and voucher text. Rows and header rows come from
 * separate static methods that callers join, and the public tag constants wrap them. No state is
 * kept, so calls can come in any order. Voucher login, password and station id are HTML-escaped,
 * while other arguments are appended as given.
 */
package org.cyberix.wifi.customer.tools;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.data.User;

/**
 * Helpers for building {@code HTML} fragments.
 */
public final class HtmlTools {

  private HtmlTools() {}

  public static final String TABLE_OPEN = "<table>";
  public static final String TABLE_OPEN_FULL_WIDTH = "<table style='width:100%'>";
  public static final String TABLE_CLOSE = "</table>";
  public static final String BODY_OPEN = "<body>";
  public static final String BODY_CLOSE = "</body>";
  public static final String HTML_OPEN = "<html>";
  public static final String HTML_CLOSE = "</html>";

  /**
   * Returns a two-cell row. The first cell shows the localized message for titleKey, or nothing
   * when it is null, inside a font tag coloured by bgColor. The second cell holds value, passed
   * through StringTools.getPrinted when excludeText is given. A null align leaves the align
   * attribute out, and a null value gives an empty cell.
   */
  public static StringBuilder createTableRow(String titleKey, String value, String excludeText, String align,
      String bgColor) {
    StringBuilder sb = new StringBuilder(512);
    sb.append("<tr><td>");
    sb.append("<font color='#").append(bgColor).append("'>");
    String str;
    if (titleKey == null) {
      str = "";
    } else {
      str = Msg.getMessage(titleKey);
    }
    sb.append(str);
    sb.append("&nbsp;&nbsp;</font></td>");
    if (align == null) {
      sb.append("<td>");
    } else {
      sb.append("<td align=").append(align).append(">");
    }
    if (value == null) {
      str = "";
    } else if (excludeText == null) {
      str = value;
    } else {
      str = StringTools.getPrinted(value, "", excludeText);
    }
    sb.append(str);
    sb.append("</td></tr>");
    return sb;
  }

  /**
   * Returns the voucher text for index i, or an empty string when i is past the end, so a grid can
   * hold fewer vouchers than cells; with three users, i = 3 yields "".
   */
  public static String makeTableCell(List<User> print, int i) {
    return print.size() > i ? printVoucher(print.get(i)) : "";
  }

  private static String printVoucher(User voucher){
    StringBuilder result = new StringBuilder();

    result.append("login : ").append(StringEscapeUtils.escapeHtml4(voucher.getName()));
    result.append("<br/>passw : ").append(StringEscapeUtils.escapeHtml4(voucher.getPwd()));
    result.append("<br/>end time : ").append(Convert.getTableDateTime(voucher.getEnd()));

    // The station id is shown only when it has exactly one colon, and then only the part after it:
    // "ab:cd" prints "cd", while "ab" or "a:b:c" prints nothing.
    String[] stationIdParts = voucher.getCalledStationId().split(":");
    if(stationIdParts.length ==2){
    result.append("<br/>Called station Id: ").append(StringEscapeUtils.escapeHtml4(stationIdParts[1]));

    }

    result.append("<br/>");
    return result.toString();
  }
  public static String makeTable(String attrs) {
    return String.join(" ", "<table", attrs, ">");
  }

  /**
   * Numbers cells from 1 so each column can be styled by class: ("a", "b") gives cells with class
   * col1 and col2.
   */
  public static String makeTableRow(Object... str) {
    StringBuilder sb = new StringBuilder(100);
    sb.append("<tr>");
    int column = 1;
    for (Object s : str) {
      sb.append("<td ").append("class=\"col").append(column++).append("\" valign=\"top\">").append(s)
          .append("</td>");
    }
    sb.append("</tr>");
    return sb.toString();
  }

  public static String makeTableHead(String... str) {
    StringBuilder sb = new StringBuilder(100);
    sb.append("<tr>");
    for (String s : str) {
      sb.append("<th valign=\"top\">").append(s).append("</th>");
    }
    sb.append("</tr>");
    return sb.toString();
  }

  public static String makeTableRow(List<String> str) {
    StringBuilder sb = new StringBuilder(100);
    sb.append("<tr>");
    for (String s : str) {
      sb.append("<td valign=\"top\">").append(s).append("</td>");
    }
    sb.append("</tr>");
    return sb.toString();
  }

  /**
   * Turns line feeds into br tags, so "a\nb" becomes "a<br/>b"; null becomes an empty string.
   */
  public static String textToHtml(String s) {
    if (s == null) {
      return "";
    }
    return s.replaceAll("\n", "<br/>");
  }
  /**
   * Each tab becomes eight non-breaking spaces; null becomes an empty string.
   */
  public static String insertSpaces(String s) {
    if (s == null) {
      return "";
    }
    String tab = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    return s.replaceAll("\t", tab);
  }

  enum ListAttr{
    ul1("<ul>"),
    ul2("</ul>"),
    li1("<li>"),
    li2("</li>");

    private String l;
    ListAttr(String l){
      this.l = l;
    }
  }
  /**
   * Wraps each element in li tags inside one ul; null elements print as "null", and an empty list
   * gives "<ul></ul>".
   */
  public static String makeList(List<Object> list) {
    StringBuilder sb = new StringBuilder(ListAttr.ul1.l);
    for (Object o : list) {
      sb.append(ListAttr.li1.l).append(Objects.toString(o)).append(ListAttr.li2.l);
    }
    sb.append(ListAttr.ul2.l);
    return sb.toString();
  }

}
