package org.cyberix.wifi.customer.email;

import java.io.Serializable;

import org.cyberix.softwlc.notification.client.ResponseContext;
import org.cyberix.softwlc.notification.mail.SendEmailRequest;
import org.cyberix.softwlc.notification.mail.SendEmailResponse;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Целочка всех переданных параметров, для передачи в
 * {@link org.cyberix.softwlc.notification.mail.SendEmailRequest}.
 *
 */
public class EMailContext extends AbstractContext {
    /** Адрес получателя. */
    private String address;

    /** Тема письма. */
    private String subject;

    /** Сообщение в письме. */
    private String message;

    /** Ссылка на колл-бек после выполнения запроса. */
    private EMailSendResultListener listener;

    /**
     * All fields are fixed here, and the class has no setters.
     */
    public EMailContext(String address, String subject, String message, UserInfo userInfo, EMailSendResultListener listener ) {
        this.address = address;
        this.subject = subject;
        this.message = message;
        this.userInfo = userInfo;
        this.listener = listener;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public EMailSendResultListener getListener() {
        return listener;
    }

    /**
     * Must be Serializable because the context that holds the listener is Serializable; a lambda
     * targeting this interface is serializable too.
     */
    public interface EMailSendResultListener extends Serializable{

        /**
         * Обработчик результата запроса на отправку почты.
         * @param request переданные параметры.
         * @param resp ответ на запрос к NGW.
         */
        public void result(UserInfo request, ResponseContext<SendEmailRequest, SendEmailResponse> resp);
    }
}
