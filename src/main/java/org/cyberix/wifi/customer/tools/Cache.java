/*
 * Holds process-wide caches of authorization attribute definitions, loaded from the NBI service by
 * init: one attribute list per auth group, and for each RADIUS user attribute its operator list.
 * Readers go through getAttrList and getBrasAttrList, which return fresh copies, and the name
 * lookups scan those copies group by group. Until init runs, every lookup returns null or an empty
 * map.
 */
package org.cyberix.wifi.customer.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttrArrayResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeEntryDescrResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiEntryDescr;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;

/**
 * сюда сложу все кеши, аля объектные анализаторы.
 */
public final class Cache {

  private Cache() {
  }

  /**
   * Auth groups fetched by init; nbiName is both the request argument and the key in ATTR_LIST.
   */
  public enum AuthGroups {

    auth_user("auth-user", false),
    wifi_personal_office("wifi-personal-office", true),
    portal_constructor("portal-constructor", true);

    private String nbiName;

    private boolean needTitle;

    AuthGroups(String nbiName, boolean needTitle) {
      this.nbiName = nbiName;
      this.needTitle = needTitle;
    }

    public String getNbiName() {
      return nbiName;
    }

    public boolean isNeedTitle() {
      return needTitle;
    }

  }

  public enum AttrExistType {
    both,
    user,
    role
  }


  /**
   * A HashMap, so when a name appears in several groups, which group the name lookups find first
   * is unspecified.
   */
  private static final Map<String, List<NbiAuthAttr>> ATTR_LIST = new HashMap<>();

  /**
   * TreeMap keeps RADIUS attribute entries sorted by key.
   */
  private static final Map<String, List<NbiEntryDescr>> BRAS_ATTR_LIST = new TreeMap<>();


  /**
   * Builds a full copy of ATTR_LIST on each call and returns the label of the first attribute with
   * exactly this name, or null.
   */
  public static String getLabelFromName(String name) {
    for (Map.Entry<String, List<NbiAuthAttr>> entry : getAttrList().entrySet()) {
      for (NbiAuthAttr authUser : entry.getValue()) {
        if (authUser.getName().equals(name)) {
          return authUser.getLabel();
        }
      }
    }
    return null;
  }

  /**
   * Returns a copy, so changes to it do not reach the cache.
   */
  public static NbiAuthAttr getAttrByName(String name) {
    for (Map.Entry<String, List<NbiAuthAttr>> entry : getAttrList().entrySet()) {
      for (NbiAuthAttr authUser : entry.getValue()) {
        if (authUser.getName().equals(name)) {
          return authUser;
        }
      }
    }
    return null;
  }

  /**
   * Returns the group key, which is an AuthGroups nbiName, of the first match.
   */
  public static String getGroupByName(String name) {
    for (Map.Entry<String, List<NbiAuthAttr>> entry : getAttrList().entrySet()) {
      for (NbiAuthAttr authUser : entry.getValue()) {
        if (authUser.getName().equals(name)) {
          return entry.getKey();
        }
      }
    }
    return null;
  }


  /**
   * The locale is read once from Msg and sent with every group request, so labels arrive in that
   * locale. Results go into the shared maps without clearing them, and a repeat call overwrites
   * entries by key.
   */
  public static void init() {
    String locale = Msg.getCurrent().toString();
    try {
      for (AuthGroups group : AuthGroups.values()) {
        // One service call per auth group.
        List<NbiAuthAttr> list = ((NbiAuthAttrArrayResponse) (Object) DataService.action(() -> CurrentUserPort.get().getAuthAttrListV2(locale, group.getNbiName()))).getResponse().getAttr();
        ATTR_LIST.put(group.getNbiName(), list);
      }

      List<NbiEntryDescr> listAttr = ((NbiCodeEntryDescrResponse) (Object) DataService.action(() -> CurrentUserPort.get().retrieveRadiusUserAttrList())).getResponse().getEntry();
      for (NbiEntryDescr attr : listAttr) {
        // One extra call per RADIUS attribute to fetch its operators, keyed by the attribute's
        // entry string.
        List<NbiEntryDescr> list = ((NbiCodeEntryDescrResponse) (Object) DataService.action(() -> CurrentUserPort.get().retrieveRadiusOperList(attr.getEntry()))).getResponse().getEntry();
        BRAS_ATTR_LIST.put(attr.getEntry(), list);
      }
    } catch (Exception e) {
      Log.L.error("Error on cache init: " + e);
    }
    // Logged even after a caught failure.
    Log.L.info("Cache init success");
    Log.L.debug("Cache: load full ATTR_LIST = " + DumpTools.printNbiAuthAttrMap(ATTR_LIST));
  }

  /**
   * Live key view of the cache, not a copy.
   */
  public static Collection<String> getGroupNames() {
    return ATTR_LIST.keySet();
  }

  /**
   * Copies each attribute field by field, including operators, so callers get independent objects;
   * the cost grows with the total attribute count on every call, including each name lookup.
   */
  public static Map<String, List<NbiAuthAttr>> getAttrList() {
    Map<String, List<NbiAuthAttr>> result = new HashMap<>();
    for (Map.Entry<String, List<NbiAuthAttr>> entry : ATTR_LIST.entrySet()) {
      List<NbiAuthAttr> list = new ArrayList<>();
      result.put(entry.getKey(), list);
      for (NbiAuthAttr authAttr : entry.getValue()) {
        NbiAuthAttr attr = new NbiAuthAttr();
        list.add(attr);
        attr.setName(authAttr.getName());
        attr.setType(authAttr.getType());
        attr.setExist(authAttr.getExist());
        attr.setRegex(authAttr.getRegex());
        attr.setLabel(authAttr.getLabel());
        attr.setDescription(authAttr.getDescription());
        attr.setEditable(authAttr.getEditable());
        attr.getOperator().addAll(authAttr.getOperator());
      }
    }
    return result;
  }

  /**
   * Copies only the lists; the NbiEntryDescr elements are shared with the cache.
   */
  public static Map<String, List<NbiEntryDescr>> getBrasAttrList() {
    Map<String, List<NbiEntryDescr>> result = new TreeMap<>();
    for (Map.Entry<String, List<NbiEntryDescr>> entry : BRAS_ATTR_LIST.entrySet()) {
      List<NbiEntryDescr> list = new ArrayList<>();
      result.put(entry.getKey(), list);
      list.addAll(entry.getValue());
    }
    return result;
  }
}
