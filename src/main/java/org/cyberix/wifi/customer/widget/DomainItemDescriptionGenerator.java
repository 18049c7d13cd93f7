/*
 * Builds the hover tooltip for Domain items in a select. It gives three lines: full path,
 * description and domain type, each after a localized column title. The text is then converted to
 * HTML. Any other item type gets null and so no tooltip.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.ui.Component;
import com.vaadin.v7.ui.AbstractSelect;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainProperty;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.tools.HtmlTools;

/**
 * Обработчик событий наведения на элемент списка
 *
 */
public class DomainItemDescriptionGenerator implements AbstractSelect.ItemDescriptionGenerator {
    /**
     * Сообщения для всплывающей подсказки
     */
    private final String descrColTitle = Msg.getMessage(
            "view.domain.treeTable.descriptionColumnTitle");
    /**
     * The three titles are looked up once, when the generator is created, not on every hover.
     */
    private final String fullpathColTitle = Msg.getMessage(
            "view.domain.treeTable.fullPathColumnTitle");
    private final String domainTypeColTitle = Msg.getMessage(
            "view.domain.treeTable.domainTypeColumnTitle");

    @Override
    public String generateDescription(Component source, Object itemId,
            Object propertyId) {
        if (itemId != null && itemId instanceof Domain) {
            Domain domain = (Domain) itemId;
            StringBuilder sb = new StringBuilder();
            sb.append(fullpathColTitle).append(": ");
            // The domain name holds the full dotted path here, unlike the shortened caption in
            // DomainTree.
            sb.append(domain.getName()).append("\n");

            sb.append(descrColTitle).append(": ");
            sb.append(domain.getDescription()).append("\n");

            sb.append(domainTypeColTitle).append(": ");
            // The type comes from the domain params under the domain_type key. When it is absent,
            // the line reads "n/a" followed by the localized default label for the both type.
            final String op = (String) domain.getParams().get(DomainProperty.domain_type.name());

            if (op != null) {
                sb.append(op);
            } else {
                sb.append("n/a").append(" ");
                sb.append(SystemLangLabel.ByDefault.getName(
                        DomainType.both.name()));
            }

            return HtmlTools.textToHtml(sb.toString());
        }

        return null;
    }
}
