/*
 * Mutable query for the session list, holding criteria (start and end time, username, MAC, AP
 * domain, SSID type) and paging (count, offset, ascending). The panel builds one from its defaults
 * and widget values; the grid and the export copy it with the copy constructor before setting
 * per-page values, then pass it to B2BUsersSessionsService. forExport turns the criteria, without
 * paging, into UserSessionExportParams for the export worker.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import java.sql.Date;
import java.time.Instant;

import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Фильтр выборки для списка сессий пользователей
 */
public class FetchFilter
{

  // фильтр времени начала (создания) сессии соединения
  private Instant startTime;
  // фильтр времени окончания сессии соединения
  private Instant endTime;
  // фильтр по имени пользователя
  private String username;
  // фильтр по маку пользователя
  private String mac;
  // фильтр по домену АР
  private String apDomain;

  /**
   * Boxed values are passed to both backends unchanged as the page size and the start offset.
   */
  private Integer count;
  private Integer offset;
  private boolean ascending;

  private SsidType ssidType;



  /**
   * The criteria fields start as null; only the paging fields are set here.
   */
  public FetchFilter(
      Integer count, Integer offset, boolean ascending) {
    this.count = count;
    this.offset = offset;
    this.ascending = ascending;
  }

  /**
   * Copies all nine fields one by one; a field added to the class must be added here too, or
   * copies lose it.
   */
  public FetchFilter(FetchFilter other) {
    startTime = other.startTime;
    endTime = other.endTime;
    apDomain = other.apDomain;
    count = other.count;
    offset = other.offset;
    ascending = other.ascending;
    ssidType = other.ssidType;
    username = other.username;
    mac = other.mac;
  }

  public Instant getStartTime() {
    return startTime;
  }

  public void setStartTime(Instant startTime) {
    this.startTime = startTime;
  }

  public Instant getEndTime() {
    return endTime;
  }

  public void setEndTime(Instant endTime) {
    this.endTime = endTime;
  }

  public String getApDomain() {
    return apDomain;
  }

  public void setApDomain(String apDomain) {
    this.apDomain = apDomain;
  }

  public Integer getCount() {
    return count;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public Integer getOffset() {
    return offset;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  public SsidType getSsidType() {
    return ssidType;
  }

  public void setSsidType(SsidType ssidType) {
    this.ssidType = ssidType;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Задает логин пользователя.
   * Если передать пустую строку,
   * то не заполняет данное поле: фильтрация по нему не будет работать
   */
  public void setUsername(String username) {
    // Only null and "" become null; a single space is not empty and is kept as a value.
    this.username = (username != null && !username.isEmpty()) ? username : null;
  }

  public String getMac() {
    return mac;
  }

  /**
   * Задает мак пользователя
   * Если передать пустую строку,
   * то не заполняет данное поле: фильтрация по нему не будет работать
   */
  public void setMac(String mac) {
    this.mac = (mac != null && !mac.isEmpty()) ? mac : null;
  }

  public boolean isAscending() {
    return ascending;
  }

  @Override
  public String toString() {
    return "FetchFilter{" +
        "startTime=" + startTime +
        ", endTime=" + endTime +
        ", username='" + username + '\'' +
        ", mac='" + mac + '\'' +
        ", apDomain='" + apDomain + '\'' +
        ", count=" + count +
        ", offset=" + offset +
        ", ascending=" + ascending +
        ", ssidType=" + ssidType +
        '}';
  }

  /**
   * Paging is left out. apDomain and ssidType are set even when null, while the MAC, the username
   * and the times are set only when present.
   */
  public UserSessionExportParams forExport() {
    UserSessionExportParams p = new UserSessionExportParams();
    try {
      p.setApDomain(this.apDomain);
      if (mac != null) {
        p.setMac(mac);
      }

      if (username != null) {
        p.setUsername(username);
      }

      p.setSsidType(this.ssidType);

      if (startTime != null) {
        p.setStartTime(Date.from(startTime));
      }
      if (endTime != null) {
        p.setStopTime(Date.from(endTime));
      }
    } catch (Exception e) {
      // On any exception the partly filled parameters are still returned after logging.
      Log.L.error("Error during creating EXPORT params", e);
    }

    return p;
  }
}
