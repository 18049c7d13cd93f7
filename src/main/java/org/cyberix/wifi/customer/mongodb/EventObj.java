package org.cyberix.wifi.customer.mongodb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;

/**
 * Событие для записи в базу.
 */
public class EventObj {

  private final Date date = new Date();  //текущая дата
  private String ip = null;//ip адрес
  private String login = null;// логин
  /**
   * Only the first element ever reaches the document. It is used when no object domain is set.
   */
  private final List<String> domains = new ArrayList<>();
  private String objType;    //тип объекта
  private String objName;
  private String objDomain;
  private String actionType; //тип действия
  private String logMessage; //сообщение

  /**
   * Установка ip адреса пользователя
   */
  public void setIp(String ip) {
    this.ip = ip;
  }

  /**
   * Установка логина пользователя
   */
  public void setLogin(String login) {
    this.login = login;
  }

  /**
   * Add domains to EventObj
   */
  public void addDomains(List<String> domains) {
    this.domains.addAll(domains);
  }

  /**
   * Установка типа объекта
   */
  public void setObjType(String objType) {
    this.objType = objType;
  }

  public void setObjName(String objName) {
    this.objName = objName;
  }

  public void setObjDomain(String objDomain) {
    this.objDomain = objDomain;
  }

  /**
   * Установка типа действия
   */
  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  /**
   * Установка сообщения с информацией
   */
  public void setLogMessage(String logMessage) {
    this.logMessage = logMessage;
  }

  /**
   * Преобразование EventObj в документ
   *
   * @return полученный документ
   */
  public Document toDocument() {
    // Fields that were never set are written as null values, not left out.
    Document doc = new Document()
            .append("date", date)
            .append("ipaddress", ip)
            .append("login", login)
            .append("object", objType)
            .append("object_name", objName)
            .append("action", actionType)
            .append("message", logMessage);
    // Example: objDomain "  " with domains ["b","c"] gives "b". With no domains as well, it gives
    // "root".
    String domain;
    if (!StringUtils.isBlank(objDomain))
      domain = objDomain;
    else if (!domains.isEmpty())
      domain = domains.get(0);
    else domain = EventLogStorage.SYSTEM_ROOT;
    doc.append("object_domain", domain);
    return doc;
  }
}
