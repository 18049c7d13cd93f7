/*
 * Builds a pager bar with a page-size field, a current-page field, first/previous/next/last
 * buttons and a total-pages label, and keeps the page number, page length and row count that paged
 * queries need. Each button changes the page, then runs a reload through the supplied listener
 * with the current page and page length. If the listener returns a row update, the new count is
 * stored and rewrite() redraws the bar. rewrite() pulls the page back into range, toggles the
 * buttons and moves the page validator's upper bound. Typing in either field only updates the
 * stored state; it does not start a reload.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

import java.util.Optional;

import org.cyberix.ui.DomId;
import org.cyberix.ui.IRewrite;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.widget.validator.CustomIntegerRangeValidator;
import org.cyberix.wifi.customer.widget.validator.CustomLongRangeValidator;

@SuppressWarnings("serial")
public class VaadinPageWidget extends AbstractWidget implements IRewrite {

    /**
     * One-based page number; previousPage() and the first button can leave it at 0 or below until
     * getCurrentPage() raises it to 1.
     */
    private int number;
    private int length;
    /**
     * Total rows reported by the last reload; 0 makes getTotalAmountOfPages() return 1.
     */
    private long count;

    private final Button first;
    private final Button previous;
    private final Button next;
    private final Button last;
    private final TextField currentPageTextField;
    private final TextField itemsPerPageSelect;

    private final Label pageLabel;
    private final Label totalPagesLabel;
    private final Label itemsPerPageLabel;

    private final CustomIntegerRangeValidator currentPageValidator;

    private final CustomLongRangeValidator itemsPerPageValidator;
    public static final int DEF_PAGE_LENGTH = 30;
    /**
     * Максимальное количество записей на одной странице
     */
    public static final int MAX_PAGE_SIZE = 100;

    /**
     * Adapts a plain callback by returning null, so reloads run it but never update the row count
     * or call rewrite().
     */
    public VaadinPageWidget(final Runnable reload) {
        this((page, pageLength) -> {
            reload.run();
            return null;
        });
    }

    public VaadinPageWidget(ValueChangeListener valueChangeListener) {
        setSpacing(true);
        setWidthUndefined();
        setMargin(false);

        // Reads getCurrentPage() when it runs, so a page set to 0 just before is sent as 1; a null
        // listener or a null RowsUpdate leaves the bar unchanged.
        Runnable reloadWithoutNumber = () -> {
            Optional.ofNullable(valueChangeListener).map((r) -> r.performReload(getCurrentPage(), getPageLength())).ifPresent((rowsUpdate) -> {
                VaadinPageWidget.this.setRowCount(rowsUpdate.getRowsCount());
                VaadinPageWidget.this.rewrite();
            });
        };

        itemsPerPageLabel = new Label(Msg.getMessage("vaadinpagewidget.itemsPerPage"), ContentMode.HTML);
        itemsPerPageLabel.setWidth(null);
        itemsPerPageSelect = new TextField();
        itemsPerPageSelect.setId(DomId.PAGER_ITEMS_PER_PAGE.getId());
        // Set before the field gets its first value, and the listener is attached only afterwards,
        // so the initial "30" does not pass through setPageLength().
        length = DEF_PAGE_LENGTH;
        itemsPerPageSelect.setImmediate(true);
        itemsPerPageSelect.setWidth("50px");
        itemsPerPageSelect.setStyleName("small");
        itemsPerPageSelect.setValue(String.valueOf(DEF_PAGE_LENGTH));
        itemsPerPageSelect.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(com.vaadin.v7.data.Property.ValueChangeEvent event) {
                Log.L.info("Page select. event = %s", event);

                if (itemsPerPageSelect.isValid() && itemsPerPageSelect.getValue() != null) {
                    // Only reached when the 1..MAX_PAGE_SIZE validator passes, so the text is a
                    // number in that range; a new size resets the page to 1.
                    int length = Integer.parseInt(itemsPerPageSelect.getValue());
                    VaadinPageWidget.this.setPageLength(length);
                }
            }
        });


        itemsPerPageValidator = new CustomLongRangeValidator(Msg.getMessage("vaadinpagewidget.itemsPerPage.error"),
                (long) 1, (long) MAX_PAGE_SIZE);
        itemsPerPageSelect.addValidator(itemsPerPageValidator);

        pageLabel = new Label(Msg.getMessage("vaadinpagewidget.page"), ContentMode.HTML);
        currentPageTextField = new TextField();
        // getCurrentPage() turns the initial 0 into 1, so the field starts at "1".
        currentPageTextField.setValue(String.valueOf(getCurrentPage()));

        // Starts with an upper bound of 1 because no rows are counted yet; rewrite() raises it
        // later.
        currentPageValidator = new CustomIntegerRangeValidator(Msg.getMessage("vaadinpagewidget.page.error"),
                1, getTotalAmountOfPages());
        currentPageTextField.addValidator(currentPageValidator);
        currentPageTextField.setId(DomId.PAGER_CURRENT_PAGE.getId());

        final Label separatorLabel = new Label("&nbsp;/&nbsp;", ContentMode.HTML);

        totalPagesLabel = new Label(String.valueOf(getTotalAmountOfPages()), ContentMode.HTML);

        currentPageTextField.setStyleName("small");
        currentPageTextField.setImmediate(true);
        currentPageTextField.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(com.vaadin.v7.data.Property.ValueChangeEvent event) {
                if (currentPageTextField.isValid() && currentPageTextField.getValue() != null) {
                    // Strips commas and spaces so grouped input such as "1,200" parses as 1200.
                    String page = String.valueOf(currentPageTextField.getValue().replaceAll("[, ]", ""));
                    setCurrentPage(Integer.parseInt(page));
                }
            }
        });

        pageLabel.setWidth(null);
        currentPageTextField.setWidth("50px");
        separatorLabel.setWidth(null);
        totalPagesLabel.setWidth(null);


        HorizontalLayout pageLayout = new HorizontalLayout();


        first = new Button("<<", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Page 0 is stored here and read back as 1 by the reload.
                setCurrentPage(0);
                reloadWithoutNumber.run();
            }
        });
        first.setId(DomId.PAGER_FIRST.getId());
        previous = new Button("<", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                previousPage();
                reloadWithoutNumber.run();
            }
        });
        previous.setId(DomId.PAGER_PREVIOUS.getId());
        next = new Button(">", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                nextPage();
                reloadWithoutNumber.run();
            }
        });
        next.setId(DomId.PAGER_NEXT.getId());
        last = new Button(">>", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The total is computed from the row count before this reload, so a changed count
                // is only reflected after rewrite().
                setCurrentPage(getTotalAmountOfPages());
                reloadWithoutNumber.run();
            }
        });
        last.setId(DomId.PAGER_LAST.getId());

        first.setStyleName("primary");
        previous.setStyleName("primary");
        next.setStyleName("primary");
        last.setStyleName("primary");

        first.addStyleName("paged-table-button-bound");
        last.addStyleName("paged-table-button-bound");
        next.addStyleName("paged-table-button-step");
        previous.addStyleName("paged-table-button-step");

        pageLayout.addComponent(itemsPerPageLabel);
        pageLayout.addComponent(itemsPerPageSelect);
        pageLayout.setComponentAlignment(itemsPerPageLabel, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(itemsPerPageSelect, Alignment.MIDDLE_LEFT);

        pageLayout.addComponent(first);
        pageLayout.addComponent(previous);
        pageLayout.addComponent(pageLabel);
        pageLayout.addComponent(currentPageTextField);
        pageLayout.addComponent(separatorLabel);
        pageLayout.addComponent(totalPagesLabel);
        pageLayout.addComponent(next);
        pageLayout.addComponent(last);
        pageLayout.setComponentAlignment(first, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(previous, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(pageLabel, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(currentPageTextField, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(separatorLabel, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(totalPagesLabel, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(next, Alignment.MIDDLE_LEFT);
        pageLayout.setComponentAlignment(last, Alignment.MIDDLE_LEFT);
        pageLayout.setWidth(null);
        pageLayout.setSpacing(true);


        addComponent(pageLayout);
        setComponentAlignment(pageLayout, Alignment.MIDDLE_LEFT);
        setWidth("100%");
        // Lets the inner row take the free width of this full-width widget.
        setExpandRatio(pageLayout, 1);
    }

    @Override
    public void rewrite() {
        // Calling getCurrentPage() first also raises a page below 1 to 1.
        int currentPage = getCurrentPage();
        int totalAmountOfPages = getTotalAmountOfPages();
        // A reload that shrinks the row count can leave the page past the end, e.g. page 5 of a
        // result that now has 3 pages becomes page 3.
        if (currentPage > totalAmountOfPages) {
            setCurrentPage(totalAmountOfPages);
            currentPage = totalAmountOfPages;
        }

        // On a single page all four buttons are disabled.
        this.first.setEnabled(currentPage > 1);
        this.previous.setEnabled(currentPage > 1);
        this.next.setEnabled(currentPage < totalAmountOfPages);
        this.last.setEnabled(currentPage < totalAmountOfPages);

        this.currentPageTextField.setValue(String.valueOf(currentPage));
        this.totalPagesLabel.setValue(String.valueOf(totalAmountOfPages));

        // Keeps typed page numbers within 1..total for the next edit.
        currentPageValidator.setMaxValue(totalAmountOfPages);
    }


    public Button getFirstButton() {
        return this.first;
    }

    public Button getPreviousButton() {
        return this.previous;
    }

    public Button getNextButton() {
        return this.next;
    }

    public Button getLastButton() {
        return this.last;
    }

    public TextField getCurrentPageTextField() {
        return this.currentPageTextField;
    }

    public TextField getItemsPerPageTextField() {
        return this.itemsPerPageSelect;
    }


    /**
     * No lower bound here; getCurrentPage() corrects values below 1 when read.
     */
    public void previousPage() {
        number--;
    }

    /**
     * No upper bound here; rewrite() pulls the page back to the last page.
     */
    public void nextPage() {
        number++;
    }

    public int getCurrentPage() {
        if (number < 1) {
            number = 1;
        }
        return number;
    }

    public void setCurrentPage(int number) {
        this.number = number;
    }

    /**
     * Ceiling division of rows by page length, e.g. 61 rows at 30 per page gives 2 plus 1 for the
     * remainder, so 3 pages; no rows or a non-positive length gives 1.
     */
    public int getTotalAmountOfPages() {
        if (length > 0 && count > 0) {
            long amount = count / length;
            if ((count % length) > 0) {
                amount++;
            }
            if (amount < 1) {
                amount = 1;
            }
            return (int) amount;
        }
        return 1;
    }

    public void setRowCount(long count) {
        this.count = count;
    }

    public void setRowCount(int count) {
        this.count = count;
    }


    /**
     * Unparseable text keeps the previous count.
     */
    public void setRowCount(String count) {
        try {
            this.count = Long.parseLong(count);
        } catch (NumberFormatException nfe) {

        }
    }


    public long getRowCount() {
        return this.count;
    }

    public int getPageLength() {
        return length;
    }

    /**
     * Only a real change resets the page to 1, so setting the same length keeps the current page.
     */
    public void setPageLength(int pageLength) {
        if (pageLength != length) {
            length = pageLength;
            number = 1;
        }
    }

    /**
     * Goes through the text field, so the page validator and the field's change listener apply
     * instead of writing the number directly.
     */
    public void setPageNumber(int pageNumber) {
        currentPageTextField.setValue(Integer.toString(pageNumber));
    }

    /**
     * Goes through the page-size field, so the 1..MAX_PAGE_SIZE validator and the field's change
     * listener decide whether the length changes.
     */
    public void setPageSize(int pageSize) {
        itemsPerPageSelect.setValue(Integer.toString(pageSize));
    }

    /**
     * Number of rows to skip, e.g. page 3 at 30 per page gives 30 * 2 = 60; page 1 gives 0.
     */
    public int getOffset() {
        int skip = getCurrentPage();
        if (skip > 0) {
            skip--;
        }
        return getPageLength() * skip;
    }


    /**
     * Called with the clamped page and the page length; returning null skips the row count update
     * and the redraw.
     */
    public interface ValueChangeListener {
        RowsUpdate performReload(int currentPage, int itemPerPage);
    }

    /**
     * Carries the total row count after a reload; it replaces the stored count before rewrite()
     * runs.
     */
    public interface RowsUpdate {
        int getRowsCount();
    }

}
