package org.cyberix.wifi.customer.logging;

import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Класс формирует строку с основной информацией и записывает в лог
 */
@SuppressWarnings( "PublicMethodWithoutLogging" )
public class EventsLogger {

    /**
     * Created lazily on first use; this class is not a Spring bean.
     */
    private static EventsLogger eventsLogger = null;

    public static EventsLogger getInstance() {
        if ( eventsLogger == null ) {
            eventsLogger = new EventsLogger();
        }
        return eventsLogger;
    }

    /**
     * Метод формирует строку и записывает в лог событие.
     * @param userInfo      информация о текущем пользователе
     * @param objectType    объект(сущность), над которым произведено действие
     * @param action        действие, совершаемое оператором
     * @param objectName    наименование(идентификатор) объекта(сущности)
     * @param msg           дополнительная информация
     */
    public void logInfo( UserInfo userInfo, String objectType, String action, String objectName, String msg ) {
        // The supplier builds the string only when the EVENTS logger has info enabled. Output is
        // the session block followed directly by the action block.
        Log.EVENTS.info( () -> getUserInfo( userInfo ) + getActionInfo( objectType, action, objectName, msg ) );
    }

    /**
     * Метод возвращает информацию о текущей сессии.
     * Пример с пустыми значениями: [login: "", user_ip: "", host_ip: ""]
     * @param userInfo  информация о текущем пользователе
     * @return          строка с информацией о текущей сессии
     * @see             UserInfo
     */
    private String getUserInfo( UserInfo userInfo ) {
        StringBuilder sb = new StringBuilder();
        //Если параметр userInfo окажется null, используется пустой UserInfo
        userInfo = Optional.ofNullable( userInfo ).orElse( new UserInfo() );

        // Used when there is no current Vaadin request, for example on a background thread.
        String hostIp = "127.0.0.1";
        VaadinRequest vaadinRequest = VaadinService.getCurrentRequest();
        if ( null != vaadinRequest ) {
            // Assumes the request is servlet-based; any other VaadinRequest type fails this cast.
            final HttpServletRequest httpServletRequest = ( (VaadinServletRequest) vaadinRequest ).getHttpServletRequest();
            hostIp = httpServletRequest.getLocalAddr();
        }

        //Выглядит это примерно так:
        //[login: "", user_ip: "", host_ip: ""]
        sb.append( "[" )
                .append( LogAttribute.LOGIN.getName() ).append( getFormatStr( userInfo.getLogin() ) )
                .append( ", " )
                .append( LogAttribute.USER_IP.getName() ).append( getFormatStr( ( Optional.ofNullable( userInfo.getIp() ).orElse( "" ) ) ) )
                .append( ", " )
                .append( LogAttribute.HOST_IP.getName() ).append( getFormatStr( hostIp ) )
                .append( "]" );
        return sb.toString();
    }

    /**
     * Метод возвращает подробную информацию по событию.
     * Пример с пустыми значениями: [object_type: "", action: "", object_name: "", msg: ""]
     * @param objectType    объект(сущность), над которым произведено действие
     * @param action        действие, совершаемое оператором
     * @param objectName    наименование(идентификатор) объекта(сущности)
     * @param msg           дополнительная информация
     * @return              строка с подробной информацией по событию.
     */
    private String getActionInfo( String objectType, String action, String objectName, String msg ) {
        // A null argument is written as null inside the quotes.
        StringBuilder sb = new StringBuilder();
        //Выглядит это примерно так:
        //[object_type: "", action: "", object_name: "", msg: ""]
        sb.append( "[" )
                .append( LogAttribute.OBJECT_TYPE.getName() ).append( getFormatStr( objectType ) )
                .append( ", " )
                .append( LogAttribute.ACTION.getName() ).append( getFormatStr( action ) )
                .append( ", " )
                .append( LogAttribute.OBJECT_NAME.getName() ).append( getFormatStr( objectName ) )
                .append( ", " )
                .append( LogAttribute.ADDITIONAL_INFO.getName() ).append( getFormatStr( msg ) )
                .append( "]" );

        return sb.toString();
    }

    /**
     * Example: "admin" becomes ': "admin"', so the result reads 'login: "admin"'. Quotes inside
     * the value are not escaped.
     */
    private String getFormatStr( String value ) {
        StringBuilder sb = new StringBuilder();
        return sb.append( ": " )
                .append( '\"' )
                .append( value )
                .append( '\"' )
                .toString();
    }

    /**
     * Перечисление с названиями атрибутов для логирования.
     */
    private enum LogAttribute {

        LOGIN( "login" ),

        USER_IP( "user_ip" ),

        HOST_IP( "host_ip" ),

        OBJECT_TYPE( "object_type" ),

        ACTION( "action" ),

        OBJECT_NAME( "object_name" ),

        ADDITIONAL_INFO( "msg" );

        private final String name;

        LogAttribute( String name ) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
