/*
 * Builds a start tab of labelled read-only values. It shows the current user's login, domains,
 * role, authentication date and, optionally, a tariff count. It also shows quota figures: user
 * limit, user count and free users. The constructor lays out three grids whose value labels start
 * empty. reload fills them from CurrentUser and from the client statistics of
 * NbiDataStatisticService. rewrite, loadControls and storeControls do nothing, so values change
 * only through reload.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.ui.GridLayout;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiClientStatistics;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * Стартовая (домашняя) вкладка статистики
 */

public class NbiStatisticPanel extends VerticalLayout implements ITab, ITabbedView {

	/**
	 * Returned by getName.
	 */
	public static final String VIEW_NAME = "Nbistatistic";

	/**
	 * Set as this layout's component id in the constructor.
	 */
	public static final String ID = "Cyberix-Tab-Statistic-Start";

	// Parameters
	private Label tariff = null;
	/**
	 * Value labels created in the constructor and filled on each reload.
	 */
	private Label user, freeuser, quota;
	private Label login, domain, date, roles;


	public NbiStatisticPanel() {
		super();

		this.setId(ID);

		// Two columns by five rows: four fixed caption/value pairs plus the optional tariff pair.
		// addComponent fills cells left to right, so each caption sits directly before its value.
		GridLayout grid1 = new GridLayout(2,5);

		grid1.setMargin(true);
		grid1.setSpacing(true);
		grid1.setSizeUndefined();
		grid1.addComponent(new Label(Msg.getMessage("view.statistic.login"), ContentMode.HTML));
		grid1.addComponent(login = new Label(""));
		login.setId(DomId.STATISTIC_START_LABEL_LOGIN.getId());

		grid1.addComponent(new Label(Msg.getMessage("view.statistic.domain"), ContentMode.HTML));
		grid1.addComponent(domain = new Label("", ContentMode.HTML));
		domain.setId(DomId.STATISTIC_START_LABEL_DOMAIN.getId());

		grid1.addComponent(new Label(Msg.getMessage("view.statistic.roles"), ContentMode.HTML));
		grid1.addComponent(roles = new Label("", ContentMode.HTML));
		roles.setId(DomId.STATISTIC_START_LABEL_ROLES.getId());

		grid1.addComponent(new Label(Msg.getMessage("view.statistic.date"), ContentMode.HTML));
		grid1.addComponent(date = new Label(""));
		date.setId(DomId.STATISTIC_START_LABEL_DATE.getId());

		// Whether the tariff row exists is decided once, at construction; reload checks tariff for
		// null instead of re-reading the flag.
		if (CurrentUser.get().isTariffShow()) {
			grid1.addComponent(new Label(Msg.getMessage("view.statistic.tariffcount"), ContentMode.HTML));
			grid1.addComponent(tariff = new Label(""));
			tariff.setId(DomId.STATISTIC_START_LABEL_TARIFF.getId());
		}
		addComponent(grid1);

		// A single-cell grid holding the quota section heading, fixed at 25 px high.
		GridLayout grid15 = new GridLayout(1,1);
		grid15.setMargin(true);
		grid15.setSpacing(true);
		grid15.setHeight(25, Unit.PIXELS);

		grid15.addComponent(new Label(Msg.getMessage("view.statistic.quotedomain"), ContentMode.HTML));
		addComponent(grid15);

		// Two columns by three rows for the quota, user count and free-user pairs.
		GridLayout grid2 = new GridLayout(2,3);
		grid2.setMargin(true);
		grid2.setSpacing(true);
		grid2.setSizeUndefined();
		grid2.addComponent(new Label(Msg.getMessage("view.statistic.quota"), ContentMode.HTML));
		grid2.addComponent(quota = new Label("", ContentMode.HTML));
		quota.setId(DomId.STATISTIC_START_LABEL_QUOTA.getId());
		grid2.addComponent(new Label(Msg.getMessage("view.statistic.usercount"), ContentMode.HTML));
		grid2.addComponent(user = new Label(""));
		user.setId(DomId.STATISTIC_START_LABEL_USERS.getId());
		grid2.addComponent(new Label(Msg.getMessage("view.statistic.usercountfree"), ContentMode.HTML));
		grid2.addComponent(freeuser = new Label(""));
		freeuser.setId(DomId.STATISTIC_START_LABEL_USERS.getId());

		addComponent(grid2);

		setWidth("100%");
		setWidthUndefined();
		setSizeUndefined();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	// interface implements block
	//
	//////////////////////////////////////////////////////////////////////////

	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	public String getCaption() {
		return Msg.getMessage("view.nbistatistic.name");
	}

	@Override
	public TabManId getTabManId() {
		return TabManId.quota;
	}

	@Override
	public DomId getDomId() {
		return DomId.TAB_STATISTIC_START;
	}

	@Override
	public void reload() {
		// The current user is read again on every reload, so the values follow whoever is logged
		// in at that moment.
		UserInfo userInfo = CurrentUser.get();

		login.setValue(userInfo.getLogin());

		// Domains are joined one per line, and the text is then converted to HTML for the
		// HTML-mode label.
		StringBuilder sb = new StringBuilder();
		for (String dom : userInfo.getDomains()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(dom);
		}
		domain.setValue(HtmlTools.textToHtml(sb.toString()));

		// Shows the role followed by a newline, or the localized "none" message when the role is
		// null.
		StringBuilder rp = new StringBuilder(100);
		if (userInfo.getRole() != null) {
			rp.append(userInfo.getRole()).append("\n");
		}
		roles.setValue(HtmlTools.textToHtml(
				(rp.length() > 0) ? rp.toString() : Msg.getMessage("view.statstic.roles.none")
		));

		date.setValue(Convert.getTableDateTime(userInfo.authDate()));

		// Client statistics come from the service singleton on each reload.
		NbiClientStatistics clientStats = NbiDataStatisticService.getInstance().getClientStatistics();

		// A null limit shows the localized "none" text; toString works on either the number or the
		// text.
		quota.setValue(ObjectUtils.defaultIfNull(clientStats.getUsersLimit(),Msg.getMessage("view.statistic.quota.none")).toString());

		user.setValue(ObjectUtils.defaultIfNull(clientStats.getAvailableUsers(),Msg.getMessage("view.statistic.quota.none")).toString());

		// Free users are computed only when both numbers are present. For example, limit 50 and
		// count 30 give 20, while limit 50 and count 60 give -10, which is clamped to 0.
		if ((clientStats.getUsersLimit() != null) && (clientStats.getAvailableUsers() != null)) {
			Integer free = (clientStats.getUsersLimit().intValue() - clientStats.getAvailableUsers().intValue());
			if (free < 0) { //незапланированный вылет в минус, но пусть будет ноль
				free = 0;
			}

			freeuser.setValue(String.valueOf(free));
		} else {
			freeuser.setValue(Msg.getMessage("view.statistic.quota.none"));
		}

		// The tariff label exists only when the row was created in the constructor.
		if (tariff != null) {
			tariff.setValue(ObjectUtils.defaultIfNull(clientStats.getAvailableTariffs(),"n/a").toString());
		}
	}
	@Override
	public void rewrite() {}

	@Override
	public void loadControls() {
	}

	@Override
	public void storeControls() {
	}

}
