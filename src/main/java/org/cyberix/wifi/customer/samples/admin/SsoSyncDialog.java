/*
 * Shows the progress and final report of an SSO synchronization run, which is executed by a
 * background SsoSyncThread that the dialog creates and starts at construction. Start calls
 * syncStarted and then publishes the dialog to the thread. Stop only raises the thread's interrupt
 * flag, and closing the dialog stops the thread. The thread reports back through updateProgress
 * and syncFinished, which wrap their UI changes in UI.access because they run off the request
 * thread. syncStarted runs in the click handler and changes components directly.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.ProgressBar;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class SsoSyncDialog extends SimpleDialog implements SimpleDialog.Listener {
    private Button startButton;
    private ProgressBar syncProgressBar;
    private Label syncProgressPercent;
    private Label actionTip;
    private Button stopButton;
    private TextArea syncSsoTextArea;

    /**
     * One worker per dialog: it is started here and stopped in onClose, so it lives as long as the
     * window.
     */
    private SsoSyncThread ssoSyncThread;

    /**
     * Constructor. This sets title of the dialog window.
     *
     * @param caption Title of the popup window
     */
    public SsoSyncDialog(String caption) {
        super(caption, null);

        VerticalLayout content = (VerticalLayout) getDialogContent();
        VerticalLayout progress = new VerticalLayout();

        // Sizes the window to the browser minus margins, so a 1600×900 window gives 1300×700.
        setSize(Page.getCurrent().getBrowserWindowWidth() - 300, Page.getCurrent().getBrowserWindowHeight() - 200);
        setResizable(true);

        ssoSyncThread = new SsoSyncThread();
        // Started now so the worker is already waiting when Start publishes the dialog.
        ssoSyncThread.start();

        // SSO sync area
        syncSsoTextArea = new TextArea();
        syncSsoTextArea.setRequired(false);

        // Emptied while still editable; setReadOnly follows, so no unlocking is needed here.
        clear(false);
        syncSsoTextArea.setReadOnly(true);
        syncSsoTextArea.setCaption(null);
        syncSsoTextArea.setWordwrap(false);
        syncSsoTextArea.setId(DomId.SYNC_SSO_ADMIN_USER_DIALOG_TEXTAREA.getId());
        syncSsoTextArea.setSizeFull();

        startButton = GuiTools.createButton("view.users.button.start");
        startButton.setIcon(FontAwesome.HOURGLASS_START);
        startButton.setId(DomId.BUTTON_START.getId());
        // The UI switches to its running state before publish, so Start is already disabled when
        // the worker begins.
        startButton.addClickListener((Button.ClickListener & Serializable) event -> {
            syncStarted();

            ssoSyncThread.publish(this);
        });
        setOkButton(startButton);

        // Кнопка "Stop"
        stopButton = GuiTools.createButton("view.users.button.stop");
        stopButton.setIcon(FontAwesome.STOP);
        stopButton.setId(DomId.BUTTON_STOP.getId());
        // Only sets the worker's flag; the run stops at the next per-user check and then calls
        // syncFinished.
        stopButton.addClickListener((Button.ClickListener & Serializable) event -> ssoSyncThread.interrupt());
        stopButton.setEnabled(false);
        setCancelButton(stopButton);

        syncProgressBar = new ProgressBar(0.0f);
        syncProgressBar.setSizeFull();

        syncProgressPercent = new Label(presentPercentageValue(0.0f));
        syncProgressPercent.setSizeFull();

        progress.addComponent(syncProgressBar);
        progress.setExpandRatio(syncProgressBar, 1.0f);
        progress.addComponent(syncProgressPercent);
        progress.setExpandRatio(syncProgressPercent, 1.0f);
        progress.setComponentAlignment(syncProgressPercent, Alignment.MIDDLE_CENTER);

        actionTip = new Label(
            "To launch SSO synchronization process you should press 'Start' button",
            ContentMode.HTML
        );

        content.addComponent(actionTip);
        content.addComponent(syncSsoTextArea);
        content.setExpandRatio(syncSsoTextArea, 1.0f);
        content.addComponent(progress);
        content.setExpandRatio(progress, 0.01f);

        content.setSizeFull();

        VerticalLayout c = (VerticalLayout)getContent();
        c.setExpandRatio(content, 1.0f);
        c.setSizeFull();

        setListener(this);
    }

    @Override
    public boolean onClose(ResponseType responseType) {
        // Any close result interrupts the current run and ends the worker's loop; returning true
        // always lets the window close.
        ssoSyncThread.interrupt();
        ssoSyncThread.stop();

        return true;
    }


    /**
     * readonly says whether the area is currently locked and must be unlocked for setValue and
     * then locked again.
     */
    private void clear(boolean readonly) {
        if (readonly) {
            syncSsoTextArea.setReadOnly(false);
        }
        syncSsoTextArea.setValue("");
        if (readonly) {
            syncSsoTextArea.setReadOnly(true);
        }
    }

    public void append(String line) {
        // Wraps the write in UI.access so callers on other threads can append; the lambda runs
        // under the session lock.
        getUI().access(() -> appendNoLock(line));
    }

    /**
     * The caller must hold the session lock. The area is unlocked only for the write, and the
     * cursor moves to the end so the newest text stays in view.
     */
    private void appendNoLock(String line) {
        String value = syncSsoTextArea.getValue() + line;

        syncSsoTextArea.setReadOnly(false);
        syncSsoTextArea.setValue(value);
        syncSsoTextArea.setCursorPosition(value.length());
        syncSsoTextArea.setReadOnly(true);
    }

    public void appendError(String line) {
        append("ERROR : " + line + "\n");
    }

    public void appendLine(String line) {
        this.append(line + "\n");
    }

    /**
     * Appends the worker's report if there is one and removes the wait cursor from every component
     * syncStarted marked. It swaps the buttons back and forces the bar to 100%, even after an
     * interrupt or error.
     */
    public void syncFinished(String append) {
        getUI().access(() -> {
            if (!StringTools.isEmpty(append)) {
                appendNoLock(append);
            }

            syncSsoTextArea.removeStyleName("wait-cursor");
            getDialogContent().removeStyleName("wait-cursor");
            getButtonsPanel().removeStyleName("wait-cursor");
            getContent().removeStyleName("wait-cursor");

            stopButton.setEnabled(false);
            startButton.setEnabled(true);

            syncProgressPercent.setValue(presentPercentageValue(1.0f));
            syncProgressBar.setValue(1.0f);

            actionTip.setValue("To launch SSO synchronization process you should press 'Start' button");
        });
    }

    /**
     * Runs in the click handler, so it writes directly through appendNoLock; clear(true) unlocks
     * the read-only area to empty it.
     */
    private void syncStarted() {
        stopButton.setEnabled(true);
        syncProgressPercent.setEnabled(true);
        syncProgressBar.setEnabled(true);
        syncProgressBar.setValue(0.0f);
        syncProgressPercent.setValue(presentPercentageValue(0.0f));

        startButton.setEnabled(false);
        syncSsoTextArea.addStyleName("wait-cursor");
        getDialogContent().addStyleName("wait-cursor");
        getButtonsPanel().addStyleName("wait-cursor");
        getContent().addStyleName("wait-cursor");
        clear(true);

        appendNoLock("SSO Synchronization started, please wait...\n");

        actionTip.setValue("To stop SSO synchronization process you can press 'Stop' button");
    }

    public void updateProgress(float percent) {
        // Compares whole percents: a bar at 0.42 and an input of 0.425 both give 42, so nothing is
        // pushed, while 0.43 gives 43 and updates. A lower value never moves the bar back.
        int currentPercent = (int) (syncProgressBar.getValue() * 100);
        int updatedPercent = (int) (percent * 100);

        // update only when the whole percentage changes
        if (updatedPercent > currentPercent) {
            getUI().access(() -> {
                syncProgressBar.setValue(percent);
                syncProgressPercent.setValue(presentPercentageValue(percent));
            });
        }
    }

    private String presentPercentageValue(float percent) {
        // Truncates rather than rounds, so 0.999 shows as 99%.
        return ((int) (percent * 100)) + "%";
    }
}
