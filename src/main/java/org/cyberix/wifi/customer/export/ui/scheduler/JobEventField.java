/*
 * Describes the job-event columns. Each constant carries an English display name, a value class,
 * editable and hidden flags and a renderer class. All five use String, are not editable, are
 * hidden and render with TextRenderer. Localized headers come from getLocaleMessage instead of the
 * English name.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import com.vaadin.v7.ui.renderers.TextRenderer;

import org.cyberix.ui.lang.Msg;

public enum JobEventField {

	jobId("Job ID", String.class, false, true, TextRenderer.class),
	executionDate("Execution date", String.class, false, true, TextRenderer.class),
	status("Status", String.class, false, true, TextRenderer.class),
	downloadReport("Download report", String.class, false, true, TextRenderer.class),
	failureReason("Failure reason", String.class, false, true, TextRenderer.class);

	private static final String JOB_EVENT_LANG_KEY = "reportsScheduler.jobEvent.";

	private final String name;
	private final Class<?> classe;
	private final boolean editable;
	private final boolean hidden;
	private final Class<?> renderer;

	/**
	 * toString is not overridden, so the key is the prefix plus the constant name, for example
	 * "reportsScheduler.jobEvent.failureReason".
	 */
	public String getLocaleMessage() {
		return Msg.getMessage(JOB_EVENT_LANG_KEY + this);
	}

	JobEventField(String name, Class<?> classe, boolean editable, boolean hidden, Class<?> renderer) {
		this.name = name;
		this.classe = classe;
		this.editable = editable;
		this.hidden = hidden;
		this.renderer = renderer;
	}


	/**
	 * Returns the English text given in the constructor, such as "Job ID", not the constant's
	 * name().
	 */
	public String getName() {
		return name;
	}

	public Class<?> getClasse() {
		return classe;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isHidden() {
		return hidden;
	}

	public Class<?> getRenderer() {
		return renderer;
	}
}
