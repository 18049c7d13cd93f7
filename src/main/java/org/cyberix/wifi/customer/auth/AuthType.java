/*
 * Enumeration of authentication method names with no fields or behavior. Adding or reordering
 * constants changes ordinal() values and values() order.
 */
package org.cyberix.wifi.customer.auth;

/*
 * Авторизация:
 * CHAP     - Challenge-Handshake
 * EAPMD5   -  Extensible Authentication Protocol
 *
 * Для WPA/WPA2 Enterprise:
 *
 * EAPMSCHAPv2 - Этот протокол (Extensible Authentication Protocol Microsoft Challenge-Handshake)
 * используют для безопасной передачи имени пользователя и пароля
 *
 * MSCHAPv1 - Microsoft Challenge Handshake Authentication Protocol Version 1
 *
 * MSCHAPv2 - Microsoft Challenge Handshake Authentication Protocol Version 2
 *
 * PAP - Password Authentication Protocol
 */
public enum AuthType {
    CHAP,
    EAPMD5,
    EAPMSCHAPv2,
    MSCHAPv1,
    MSCHAPv2,
    PAP
}
