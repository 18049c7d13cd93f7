/*
 * A tree of domains that shows each Domain by the first dot-separated part of its name plus its
 * description, with the same theme icon for every item. Items that are not domains use toString,
 * and a null item gets a null caption.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.v7.ui.Tree;

import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.tools.StringTools;

public class DomainTree extends Tree {
    private static final ThemeResource ICON = new ThemeResource("img/domain.png");

    @Override
    public String getItemCaption(Object item) {
        String result = null;
        if (item != null) {
            if (item instanceof Domain) {
                result = getOwnName((Domain) item);
            } else {
                result = item.toString();
            }
        }
        return result;
    }

    /**
     * Сокращает полный путь до домена, выводя только свое имя.
     *
     * @param domain домен
     *
     * @return собственное имя домена (без родителей)
     */
    public static String getOwnName(Domain domain) {
        // For example, name "office.corp.net" with description "HQ" gives "office (HQ)". A name
        // without a dot is kept whole. An empty name gives "" even when a description exists.
        String fullPath = domain.getName();
        if (StringTools.isEmpty(fullPath)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (!fullPath.contains(".")) {
            sb.append(fullPath);
        } else {
            sb.append(fullPath.substring(0, fullPath.indexOf('.')));
        }

        if (domain.getDescription() != null && !domain.getDescription().isEmpty()) {
            sb.append(" (").append(domain.getDescription()).append(")");
        }

        return sb.toString();
    }

    @Override
    public Resource getItemIcon(Object itemId) {
        // One static icon instance is shared by all items and all trees.
        return ICON;
    }
}
