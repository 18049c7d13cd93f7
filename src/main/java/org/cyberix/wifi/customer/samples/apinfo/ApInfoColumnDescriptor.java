/*
 * Column whose value is the row's ApInfo itself through an identity function, with both flags
 * false; ApSelectionGrid hides it and reads the row's object back from it.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;

public class ApInfoColumnDescriptor extends TableColumnDescriptor<ApInfo, ApInfo> {

    public ApInfoColumnDescriptor(String columnId, String columnNameLangKey) {
        super(columnId, columnNameLangKey, info -> info,
            // Special column
            false, false);
    }

    @Override
    public Class<ApInfo> getValueClass() {
        return ApInfo.class;
    }

}
