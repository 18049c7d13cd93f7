/*
 * Turns the setting on before each test and off after it. Each test fills the form's fields by
 * position, attaches a file through the upload callbacks, presses Send and looks for the mail in
 * the Outbox. A unique text in each message finds its mail among those that other tests left
 * there.
 */
package org.cyberix.wifi.customer.samples.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.cyberix.softwlc.notification.Outbox;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Upload;

/**
 * The technical-support request and the claim go by e-mail, with the attached
 * file, to the addresses of the client settings; a bad phone number is refused.
 */
class SupportFormsTest extends AppTestBase {

    @BeforeEach
    void mailOn() throws Exception {
        signInAdmin();
        // The setting is switched back off after each test, so it does not stay on for other test
        // classes.
        App.getInstance().getSettings().set("snmp.enabled", "true");
    }

    @AfterEach
    void mailOff() {
        App.getInstance().getSettings().set("snmp.enabled", "false");
    }

    /** Fills the form's fields in order; a value of null leaves the field as it is. */
    @SuppressWarnings("unchecked")
    private static void fill(TechnicalSupport form, Object... values) {
        // Index i matches position i in fieldsList, so the values must follow the form's field
        // order.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                ((AbstractField<Object>) form.fieldsList.get(i)).setValue(values[i]);
            }
        }
    }

    /** Attaches a file as the upload does. */
    private static void attach(TechnicalSupport form, String name, String text) throws Exception {
        // The started callback, receiveUpload and the succeeded callback run in the order an
        // Upload fires them; the try closes the stream before success is reported.
        form.uploadStarted(new Upload.StartedEvent(form.upload, name, "text/plain", text.length()));
        try (OutputStream out = form.receiveUpload(name, "text/plain")) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        form.uploadSucceeded(new Upload.SucceededEvent(form.upload, name, "text/plain", text.length()));
    }

    private static void send(TechnicalSupport form) {
        // The send button is found by its caption.
        findAll(form, Button.class).stream().filter(b -> Msg.getMessage("view.users.button.send2").equals(b.getCaption()))
                .findFirst().orElseThrow().click();
    }

    private static List<Outbox.Email> mails(String to, String bodyPart) {
        // Filtering by recipient and by a unique part of the body leaves only this test's mail.
        return Outbox.get().emails().stream().filter(m -> m.address().equals(to) && m.body().contains(bodyPart)).toList();
    }

    @Test
    void technicalSupportRequestIsMailedWithItsAttachment() throws Exception {
        TechnicalSupportPanel form = new TechnicalSupportPanel();
        String text = "AP does not boot " + System.nanoTime();
        // The fourth field gets text that is not a phone number, so the first send must be
        // refused.
        fill(form, new Date(), "Ivan Petrov", "ivan@example.com", "call me", "Cafe", "Main st 1", "Hall", text);
        attach(form, "ap.log", "kernel panic");
        send(form);
        // No mail reached support, so the bad phone number stopped the send.
        assertTrue(mails("support@example.com", text).isEmpty());

        // The nulls keep the first three fields as they are; only the phone is replaced, with a
        // valid number.
        fill(form, null, null, null, "79123456789");
        send(form);
        // get(0) fails the test if the corrected form still mailed nothing.
        Outbox.Email mail = mails("support@example.com", text).get(0);
        assertEquals("ap.log", mail.attachments().get(0).getFileName());
        assertEquals("kernel panic", new String(mail.attachments().get(0).getData(), StandardCharsets.UTF_8));
    }

    @Test
    void claimIsMailed() throws Exception {
        ClaimPanel form = new ClaimPanel();
        String text = "Slow Wi-Fi at the hall " + System.nanoTime();
        // The claim form has a different field order, with the phone third.
        fill(form, "Ivan Petrov", "ivan@example.com", "79123456789", "Cafe", text);
        send(form);
        // Exactly one mail must be sent, so the claim goes out once.
        assertEquals(1, mails("claims@example.com", text).size());
    }
}
