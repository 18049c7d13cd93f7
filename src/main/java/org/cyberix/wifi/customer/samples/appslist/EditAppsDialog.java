package org.cyberix.wifi.customer.samples.appslist;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfo;
import org.cyberix.wifi.customer.samples.appslist.service.GetAvailableAppsResult;

/**
 * The add dialog, prefilled; the shared result handler saves under the existing name.
 */
public class EditAppsDialog extends AddAppsDialog {

    /**
     * Конструктор для диалога редактирования Apps
     * @param apps редактируемые Apps
     * @param availableAppsResult список доступных Apps
     * @param resultHandler обработчик результатов формы диалога
     * @param afterCloseHandler обработчик по завершению работы диалога
     */
    public EditAppsDialog(NbiAppsInfo apps, GetAvailableAppsResult availableAppsResult, ResultHandler resultHandler, AfterCloseHandler afterCloseHandler) {
        super(availableAppsResult, resultHandler, afterCloseHandler);

        setCaption($("editCaption"));

        // The value must be set before setReadOnly, because setting a read-only field throws.
        nameField.setValue(apps.getName());
        nameField.setReadOnly(true);
        domainField.setValueAsSingleString(apps.getDomain());
        domainField.setValueAsSingleString(apps.getDomain());

        // Moves the record's apps to the selected side and removes them from the available list.
        appsSelect.setValue(apps.getApps());
    }
}
