/*
 * Shows the current user's exports in a dialog, one grid row per export: a short description label
 * with a tooltip of the filter values, and a status widget that follows the export's state.
 * Initializing and waiting exports get a text label, unfinished ones a progress bar, and finished
 * ones a download button. addItem is the entry point. If an incoming Export matches a shown one by
 * isSame, it updates or swaps that row's widget and re-keys the infos map to the newer object;
 * otherwise it appends a new row.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.v7.ui.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.export.common.Export;
import org.cyberix.wifi.customer.export.common.exportstates.FinishedExport;
import org.cyberix.wifi.customer.export.common.exportstates.InitializingExport;
import org.cyberix.wifi.customer.export.common.exportstates.UnfinishedExport;
import org.cyberix.wifi.customer.export.common.exportstates.WaitingExport;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MGridLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Window for control exported files
 */
public class MyReportsWindow extends SimpleDialogComponent implements HasMsgExport {
	private static final Logger LOG = Log.EXPORT;

	/**
	 * Pixel width shared by the status widgets and the progress bar, and also passed to
	 * alignBottomRight in the constructor.
	 */
	private final int defaultDynamicComponentWidth = 100;
	public static final String ID = "EXPORT-finished";
	private final MGridLayout container;
	/**
	 * Links each shown export to its row. The key is always the latest state object for that
	 * export because addItem re-keys it through update, and rows are found by isSame rather than
	 * by map lookup on the incoming object.
	 */
	private final Map<Export, GridRow> infos = new HashMap<>();

	public MyReportsWindow() {
		setId(ID);
		// Two columns, label on the left and status widget on the right; each addItem(Component,
		// MLabel) call adds the next pair, so the grid grows by one row per export.
		container = new MGridLayout(2, 1)
				.withWidth("350px")
				.withSpacing(false)
				.withMargin(false);

		setContent(new MVerticalLayout()
				.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
				.withSpacing(false)
				.withMargin(false)
				.with(container)
		);
		setClosable(true);
		setResizable(false);
		setFooterVisible(false);
		alignBottomRight(0, 0, defaultDynamicComponentWidth, 300);

		LOG.debug("Creating connection to DB");
	}

	public void addItem(Export info) {
		// A repeated export leaves the row count unchanged, and only its status widget changes;
		// the old key is fetched first because the map lookup needs the stored object, not the
		// incoming one.
		if (alreadyExists(info)) {
			Export old = getSame(info);
			GridRow row = infos.get(old);
			LOG.debug("Already exists: " + old);
			LOG.debug("Converting : " + old.getClass().getSimpleName() + " -> " + info.getClass().getSimpleName());

			// Progress arriving for an export already showing a bar updates it in place; the bar
			// is switched to determinate because createProgressBar creates it indeterminate.
			if (info instanceof UnfinishedExport && (old instanceof UnfinishedExport)) {
				LOG.debug("Updating progressbar " + info);
				ProgressBar progressBar = (ProgressBar) row.dynamicWidget;
				progressBar.setIndeterminate(false);
				progressBar.setValue(((UnfinishedExport) info).getProgress());
			} else if (info instanceof WaitingExport && old instanceof InitializingExport) {
				LOG.debug("Converting init widget to waiting widget: " + info);
				Label statusLabel = (Label) row.dynamicWidget;;
				statusLabel.setValue(Msg.getMessage("export.status.waiting"));
			} else if (info instanceof FinishedExport) {
				LOG.debug("Converting waiting widget to progressbar: " + info);
				Button downloadButton = createDownloadButton((FinishedExport) info);
				container.replaceComponent(row.dynamicWidget, downloadButton);
				row.dynamicWidget = downloadButton;
			} else if (info instanceof UnfinishedExport) {
				LOG.debug("Init widget to progressbar: " + info);
				ProgressBar bar = createProgressBar((UnfinishedExport) info);
				container.replaceComponent(row.dynamicWidget, bar);
				row.dynamicWidget = bar;
			} else {
				LOG.error("Export widget state changing not implemented");
			}
			// Re-keying makes the next state change compare against this state instead of the
			// first one seen.
			update(info, old);
		} else {
			LOG.debug("Is new: " + info);
			MLabel label = createDescriptionLabel(info);
			// A new export of a type other than these four adds no row and no map entry.
			if (info instanceof FinishedExport) {
				LOG.debug("Creating download widget: " + info);
				Button downloadButton = createDownloadButton((FinishedExport) info);
				downloadButton.setWidth(100, Sizeable.Unit.PIXELS);
				addItem(downloadButton, label);
				infos.put(info, new GridRow(label, downloadButton));
			} else if (info instanceof UnfinishedExport) {
				LOG.debug("Creating progressbar widget: " + info);
				ProgressBar progress = createProgressBar((UnfinishedExport) info);
				progress.setWidth(100, Sizeable.Unit.PIXELS);
				addItem(progress, label);
				infos.put(info, new GridRow(label, progress));
			} else if (info instanceof InitializingExport) {
				LOG.debug("Creating initializing widget: " + info);
				MLabel initLabel = new MLabel($("starting")).withStyleName("EXPORT-label");
				initLabel.setWidth(defaultDynamicComponentWidth, Sizeable.Unit.PIXELS);
				addItem(initLabel, label);
				infos.put(info, new GridRow(label, initLabel));
			} else if (info instanceof WaitingExport) {
				LOG.debug("Creating waiting widget: " + info);
				MLabel waitLabel = new MLabel($("inTheQueue")).withStyleName("EXPORT-label");
				waitLabel.setWidth(defaultDynamicComponentWidth, Sizeable.Unit.PIXELS);
				addItem(waitLabel, label);
				infos.put(info, new GridRow(label, waitLabel));
			}
		}
	}

	/**
	 * Linear scan over the keys using isSame, so the cost grows with the number of rows.
	 */
	public boolean alreadyExists(Export info) {
		return infos.keySet().stream().anyMatch(i -> i.isSame(info));
	}

	/**
	 * Returns the first key matching by isSame, or null; addItem calls it only after alreadyExists
	 * is true.
	 */
	public Export getSame(Export info) {
		return infos.keySet().stream().filter(gridRow -> gridRow.isSame(info)).findFirst().orElse(null);
	}

	/**
	 * The row is read before the put and the old key is removed after it, so the row is never
	 * detached from the map.
	 */
	public void update(Export updated, Export old) {
		GridRow tmp = infos.get(old);
		infos.put(updated, tmp);
		infos.remove(old);
	}

	public ProgressBar createProgressBar(UnfinishedExport info) {
		ProgressBar progress = new ProgressBar();
		progress.setIndeterminate(true);
		progress.setWidth(defaultDynamicComponentWidth, Sizeable.Unit.PIXELS);
		progress.setValue(info.getProgress());
		progress.addStyleName("EXPORT-progressbar");
		return progress;
	}

	/**
	 * The first argument may be any status widget, not only a button.
	 */
	public void addItem(Component downloadButton, MLabel mLabel) {
		container.add(mLabel)
				.add(downloadButton);
		container.setComponentAlignment(mLabel, Alignment.MIDDLE_LEFT);
	}

	public MLabel createDescriptionLabel(Export info) {
		String notSpecified = $("notSpecified");
		//title contains localized key, so need get Message. Also if title is longer than 23 chars, it is cropped to 20.
		String title = Msg.getMessage(info.getEntityLangKey());
		// For example, a 30-character title shows as its first 20 characters plus "...", 23 in
		// all; a title of exactly 23 characters is shown whole.
		String mayBeCroppedTitle = title != null && title.length() > 23 ? title.substring(0, 20) + "..." : title;

		MLabel label = new MLabel(mayBeCroppedTitle);
		label.setSizeUndefined();
		// The tooltip starts with the full title, then adds one "key : value" line per localized
		// filter parameter; a null or empty value shows the notSpecified text instead.
		StringBuilder tooltipBuilder = new StringBuilder();
		tooltipBuilder.append(title).append("</br>");
		if (info.getFilterParams() != null) {
			info.getFilterParams().toLocalizedMap().entrySet().forEach(e -> {
				String value = e.getValue();
				String notNull = value != null ? value : "";
				tooltipBuilder.append(e.getKey()).append(" : ").append(!notNull.isEmpty() ? notNull : notSpecified)
						.append("</br>");

			});
		}
		label.setDescription(tooltipBuilder.toString());
		return label;
	}

	/**
	 * downloadFileFromDatabase is called here, once, while the button is built, not when it is
	 * clicked. Its result is handed to ExportDownloader together with a provider giving the
	 * export's id and file name and two error callbacks. onError relabels this button, while
	 * onEmptySelection shows a notification.
	 */
	public Button createDownloadButton(FinishedExport info) {
		Button downloadButton = new Button($("download"));
		downloadButton.setIcon(FontAwesome.DOWNLOAD);
		downloadButton.addStyleName("link");
		downloadButton.setWidth(100, Sizeable.Unit.PIXELS);

		ExportDownloader downloader = new ExportDownloader(new ExportDownloader.FileInfoProvider() {
			@Override
			public String getId() {
				return info.getId();
			}

			@Override
			public String getFileName() {
				return info.getFilename();
			}

			@Override
			public void onError() {
				downloadButton.setCaption($("exportError"));
			}

			@Override
			public void onEmptySelection() {
				GuiTools.showErrorNotification($("exportError"));
			}
		}, ExportMetadataRepository.getInstance().downloadFileFromDatabase(info.getId()));
		downloader.extend(downloadButton);
		return downloadButton;
	}

	/**
	 * Holds the status widget currently placed in the grid for one export; the field is mutable so
	 * addItem can record a swapped widget.
	 */
	private class GridRow {
		private Component dynamicWidget;

		GridRow(Label label, Component dynamicWidget) {
			this.dynamicWidget = dynamicWidget;
		}

	}
}
