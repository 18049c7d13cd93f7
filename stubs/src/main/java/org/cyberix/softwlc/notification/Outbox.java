// Stand-in for the notification gateway itself: the one in-JVM store of every message the gateway
// accepted, with its status. Nothing leaves the machine; statistics and lists are answered from here.
package org.cyberix.softwlc.notification;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyberix.softwlc.notification.sms.SmsItem;

public final class Outbox {
    private static final Outbox INSTANCE = new Outbox();

    /** One accepted e-mail. */
    public record Email(Instant time, String address, String subject, String body,
                        List<EmailAttachment> attachments, MessageStatus status) {
    }

    private final List<SmsItem> sms = new CopyOnWriteArrayList<>();
    private final List<Email> emails = new CopyOnWriteArrayList<>();

    private Outbox() {
    }

    public static Outbox get() {
        return INSTANCE;
    }

    public void add(SmsItem item) {
        sms.add(item);
    }

    public void add(Email email) {
        emails.add(email);
    }

    /** Snapshot of the SMS kept, oldest first. */
    public List<SmsItem> sms() {
        return new ArrayList<>(sms);
    }

    /** Snapshot of the e-mails kept, oldest first. */
    public List<Email> emails() {
        return new ArrayList<>(emails);
    }
}
