package org.cyberix.wifi.customer.export;

/**
 * параметры фильтрации пользовательского на экране пустые
 */
public class EmptyParams extends FilterParams {}
