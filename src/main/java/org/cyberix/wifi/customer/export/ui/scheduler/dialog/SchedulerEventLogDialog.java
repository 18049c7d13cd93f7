/*
 * Shows the event log of one scheduler element in a dialog, as a grid of job events with a pager
 * below it. The constructor fills the grid with the first portion it is given, sizes the pager
 * with the total count from JobsDataService, and connects the pager's refresh callback and its
 * page and page-size fields to reloadGrid. reloadGrid reads the page number and page size from
 * pageWidget, fetches that slice for the element, refills the grid and redraws the pager.
 * pageWidget is assigned in the constructor before any listener is added, so reloadGrid can rely
 * on it.
 */
package org.cyberix.wifi.customer.export.ui.scheduler.dialog;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.List;

import org.cyberix.softwlc.jobs.client.model.JobEvent;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.export.ui.scheduler.TaskEventLogGrid;
import org.cyberix.wifi.customer.samples.jobs.JobsDataService;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;

/**
 * Создание диалогового окна предоставления информации о том, что и когда
 * происходило с заданием.
 */
public class SchedulerEventLogDialog extends SimpleDialog<JobEvent>
{
	/**
	 * Held in a field so that reloadGrid can read the current page and page size.
	 */
	private VaadinPageWidget pageWidget;

	public SchedulerEventLogDialog(String reportName, String domain, List<JobEvent> dataPortion, String element)
	{
		super(Msg.getMessage("reportsScheduler.dialog.title.getEventLog", new Object[] { reportName }),
				new VerticalLayout());

		// Leaves the cancel button as the only button, relabelled as Close below.
		removeOkButton();
		setSizeUndefined();
		setMinWidth(800);

		getCancelButton().setCaption(Msg.getMessage("button.close"));
		getCancelButton().setDescription(Msg.getMessage("button.close"));

		TaskEventLogGrid taskEventLogGrid = new TaskEventLogGrid();
		taskEventLogGrid.fillGrid(dataPortion);
		taskEventLogGrid.setReportName(reportName);
		taskEventLogGrid.setDomain(domain);
		// The total count is passed to the pager as its row count.
		Long jobsCount = JobsDataService.getInstance().getAllJobsCount(domain, element);

		pageWidget = new VaadinPageWidget(() -> reloadGrid(taskEventLogGrid, element));
		pageWidget.setPageSize(20);
		pageWidget.setRowCount(jobsCount);

		// The intersection cast makes the lambda serializable, as Vaadin listeners must be to be
		// stored with the session.
		pageWidget.getCurrentPageTextField().addValueChangeListener(
				(Property.ValueChangeListener & Serializable) e -> reloadGrid(taskEventLogGrid, element));
		pageWidget.getItemsPerPageTextField().addValueChangeListener(
				(Property.ValueChangeListener & Serializable) e -> reloadGrid(taskEventLogGrid, element));

		pageWidget.setMargin(new MarginInfo(true, false));
		pageWidget.rewrite();

		ComponentContainer content = getDialogContent();
		content.addComponent(taskEventLogGrid);
		content.addComponent(pageWidget);
	}

	/**
	 * Обновление грида
	 * 
	 * @param taskEventLogGrid
	 *            таблица с событиями
	 * @param element
	 *            идентификатор планировщика
	 */
	public void reloadGrid(TaskEventLogGrid taskEventLogGrid, String element)
	{
		int currentPage = pageWidget.getCurrentPage();
		int itemsPerPage = pageWidget.getPageLength();
		// Pages are numbered from one, so page 3 with 20 items per page gives an offset of 20 × 2
		// = 40.
		int firstResult = itemsPerPage * (currentPage - 1);

		List<JobEvent> pagedDataPortion =
				JobsDataService.getInstance().getJobsBySchedulerId(element, itemsPerPage, firstResult).unwrap();
		// The old rows are removed first, so a page with no events leaves the grid empty.
		taskEventLogGrid.getContainerDataSource().removeAllItems();
		if (!pagedDataPortion.isEmpty())
		{
			taskEventLogGrid.fillGrid(pagedDataPortion);
		}

		// Redraws the pager after each reload so its display matches the page just loaded.
		pageWidget.rewrite();
	}
}
