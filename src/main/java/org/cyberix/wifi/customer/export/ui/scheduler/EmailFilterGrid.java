/*
 * Edits a list of email addresses, one per grid row, on top of IFilterGrid. checkOne validates
 * each entry, and a null result means the entry is accepted. getEmails reads the first column's
 * values, drops empty ones, trims them through formatOne and returns them sorted without
 * duplicates. The static checkEmail wraps Tools.checkEmail, returning non-null only for a valid
 * address.
 */
package org.cyberix.wifi.customer.export.ui.scheduler;

import java.util.Collection;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.accesslist.edit.IFilterGrid;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Grid holding a list of email addresses, one per row.
 */
public class EmailFilterGrid extends IFilterGrid {

	/**
	 * Used both as the first column's header caption and as the item property id that getEmails
	 * reads.
	 */
	private static final String HEADER_CAPTION_EMAILS_LIST = "emails";
	private static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");

	public EmailFilterGrid() {
		setHeaderCaption();
	}

	public EmailFilterGrid(String email) {
		setHeaderCaption();
		if(StringUtils.isNotEmpty(email)) {
			addRow(email);
		}
	}

	private void setHeaderCaption() {
		if(getColumns().get(0) != null) {
			getColumns().get(0).setHeaderCaption(HEADER_CAPTION_EMAILS_LIST);
		}
	}

	/**
	 * Formats and returns the sorted set of non-empty emails.
	 */
	public Collection<String> getEmails() {
		return getContainerDataSource().getItemIds().stream()
				.map(getContainerDataSource()::getItem)
				.map(item -> String.valueOf(item.getItemProperty(HEADER_CAPTION_EMAILS_LIST).getValue()))
				.filter(email -> email.length() > 0)
				.map(this::formatOne)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * Checks that the entry is a valid email of allowed length.
	 */
	@Override
	protected String checkOne(String str) {
		// The checks run in order, so an entry that is both malformed and over 256 characters
		// reports the malformed message. A well-formed 257-character address gets the max-length
		// message with the entry as its argument.
		try {
			if (StringTools.isEmpty(str)) {
				return getDefaultIncorrectEntryMsg();
			}

			if (checkEmail(str) == null) {
				return getDefaultIncorrectEntryMsg(str);
			}

			if (str.length() > 256) {
				return Msg.getMessage("view.accesslist.error.maxlenoverrated", str);
			}

			return null;

		} catch (PatternSyntaxException pe) {
			Log.L.error("Malformed pattern: %s".formatted(str), pe);
			return getDefaultIncorrectEntryMsg(str);
		}
	}

	/**
	 * Returns "" for a valid address and null for an empty or invalid one, so callers test only
	 * for null.
	 */
	public static String checkEmail(String email) {
		if (StringTools.isEmpty(email)) {
			return null;
		}

		return Tools.checkEmail(email) ? "" : null;
	}

	/**
	 * Formats email.
	 */
	@Override
	protected String formatOne(String str) {
		return !StringTools.isEmpty(str) ? str.trim() : "";
	}

	/**
	 * @return String representing the incorrect email entry message.
	 */
	@Override
	public String getDefaultIncorrectEntryMsg(Object... arg) {
		// The arguments fill the message's parameters; the empty-entry case passes none.
		return Msg.getMessage("reportsScheduler.emailslist.error.incorrectemail", arg);
	}

	@Override
	public String getTitle() {
		return Msg.getMessage("");
	}
}
