/*
 * Cell style generator that appends the style of a StyledValue cell to the style produced by
 * HierarchicalGrid, joining them with one space.
 */
package org.cyberix.wifi.customer.component.grid.hierarchical;

import com.vaadin.v7.ui.Grid;

import org.cyberix.wifi.customer.component.grid.styled.StyledValue;
import org.cyberix.wifi.customer.samples.statistic.nas.HierarchicalGrid;

/**
 * Иерархический грид с возможностью указания стилей для отдельных ячеек.
 *
 */
public class StylableHierarchicalGrid extends HierarchicalGrid {

    @Override
    protected String generateCellStyle(Grid.CellReference cellReference) {
        String styles = super.generateCellStyle(cellReference);
        if (cellReference.getValue() instanceof StyledValue) {
            StyledValue value = (StyledValue) cellReference.getValue();
            if (value.getStyle() != null) {
                // With no parent style the cell style stands alone; parent "odd" and cell "red"
                // give "odd red".
                if (styles == null) {
                    styles = value.getStyle();
                } else {
                    styles = styles + " ";
                    styles = styles + value.getStyle();
                }
            }
        }
        return styles;
    }
}
