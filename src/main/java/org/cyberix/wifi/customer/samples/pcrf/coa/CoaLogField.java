/*
 * Describes the CoA log columns. Each constant gives a default English header, a value class, a
 * renderer class, a ratio, a hidable flag, and a function that turns a CoALog into its cell text.
 * The exporter uses the renderer classes, the header names and the getters.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import com.vaadin.v7.ui.renderers.TextRenderer;

import java.util.function.Function;

import org.cyberix.softwlc.pcrf.client.errors.PcrfReplyValidator;
import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.common.pcrf.PcrfErrorCode;
import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum CoaLogField {
    id("ID", String.class, TextRenderer.class, 1, true, CoALog::getId),
    node_ip("Node id", String.class, TextRenderer.class, 1, true, CoALog::getNodeId),
    command("Command", String.class, CoaCmdRenderer.class, 1, false, CoALog::getSubCommand),
    nas_ip("NAS IP", String.class, TextRenderer.class, 1, false, CoALog::getNasIp),
    /**
     * Date columns are turned into text by DateTimeRenderer.convert inside the getter, so export
     * rows hold converted dates.
     */
    queued_date("Queued", String.class, DateTimeRenderer.class, 1, true, c -> DateTimeRenderer.convert(c.getQueuedDate())),
    complete_date("Complete", String.class, DateTimeRenderer.class, 1, false, c -> DateTimeRenderer.convert(c.getCompleteDate())),
    status("Status", String.class, TextRenderer.class, 1, false, CoaLogField::validateAndGetStatus);


    private String name;
    private Class classe;
    private Class renderer;
    private int ratio;
    private boolean hidable;
    private Function<CoALog, String> dtoGetter;


    CoaLogField(String name, Class classe, Class renderer, int ratio, boolean hidable, Function<CoALog, String> dtoGetter) {
        this.name = name;
        this.classe = classe;
        this.renderer = renderer;
        this.ratio = ratio;
        this.hidable = hidable;
        this.dtoGetter = dtoGetter;
    }

    public String getName() {
        // Looks up a translation keyed by the enum class, the constant name and "label". When Msg
        // returns the key itself, no translation exists, so the English default is registered with
        // CommonLanguageCollector and returned.
        String key = LanguageTools.getClassItemKey(this.getClass(), this.name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            return value;
        } else {
            CommonLanguageCollector.addClassItem(this.getClass(), this.name(), "label", name);
        }
        return this.name;
    }

    public Class getClasse() {
        return this.classe;
    }

    public Class getRenderer() {
        return this.renderer;
    }

    public int getRatio() {
        return this.ratio;
    }

    public boolean isHidable() {
        return this.hidable;
    }

    /**
     * Returns the localized success message unless PcrfReplyValidator throws for this entry. In
     * that case the exception message becomes the status.
     */
    public static String validateAndGetStatus(CoALog coALog) {
        String status =  PcrfErrorCode.success.getMsg(Msg.getCurrent());
        try {
            PcrfReplyValidator.validate(coALog, Msg.getCurrent());
        } catch (Exception e) {
           status = e.getMessage();
        }
        return status;
    }

    public Function<CoALog, String> getDtoGetter() {
        return dtoGetter;
    }
}
