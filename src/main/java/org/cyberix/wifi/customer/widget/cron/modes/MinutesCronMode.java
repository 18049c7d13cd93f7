/*
 * Offers a schedule editor that runs a cron every N minutes, with N typed into a plain integer
 * field. initUI must run before setCron or getCron, because it creates the field and the layout.
 * setCron copies the minute step of a cron that passed cronMatches into the field. getCron builds
 * a cron from the field through the CronMode builder.
 */
package org.cyberix.wifi.customer.widget.cron.modes;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.Every;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.cronutils.model.field.expression.On;
import com.cronutils.model.field.expression.QuestionMark;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Label;

import javax.annotation.Nonnull;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.widget.cron.CronMode;
import org.cyberix.wifi.customer.widget.cron.CronPattern;
import org.vaadin.viritin.fields.IntegerField;

public class MinutesCronMode implements CronMode {

    private IntegerField everyNMinutesField;
    private AbstractLayout root;

    @Override
    public boolean cronMatches(Cron cron) {

        CronPattern p = new CronPattern(cron);

        return p.fields(CronFieldName.SECOND).are(On.class)
                && p.fields(CronFieldName.MINUTE).are(Every.class)
                && p.fields(CronFieldName.HOUR, CronFieldName.MONTH).are(Always.class)
                && ((p.fields(CronFieldName.DAY_OF_MONTH).are(QuestionMark.class) && p.fields(CronFieldName.DAY_OF_WEEK).are(Always.class))
                || (p.fields(CronFieldName.DAY_OF_MONTH).are(Always.class) && p.fields(CronFieldName.DAY_OF_WEEK).are(QuestionMark.class)))
                && p.fields(CronFieldName.YEAR).areAlwaysOrAbsent();

    }

    @Override
    public void setCron(Cron cron) {
        // The cast assumes cronMatches has already accepted the cron; a minute step of 10 shows 10
        // in the field.
        Integer min = ((Every) cron.retrieve(CronFieldName.MINUTE).getExpression()).getPeriod().getValue();
        everyNMinutesField.setValue(min);
    }

    @Nonnull
    @Override
    public Cron getCron() throws DisplayableException {
        return CronMode
                .builder()
                .withMinute(FieldExpressionFactory.every(everyNMinutesField.getValue()))
                .instance();
    }

    @Override
    public Component initUI() {
        root = createBaseLayout();
        root.setCaption(Msg.getMessage("CronExpressionWidget.everyNMinute"));
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.everyPlural")));
        everyNMinutesField = createIntegerField();
        root.addComponent(everyNMinutesField);
        root.addComponent(new Label(Msg.getMessage("CronExpressionWidget.min")));
        return root;
    }

    @Override
    public Component getUIComponent() {
        return root;
    }
}
