/*
 * Builds a RADIUS Cleartext-Password attribute holding a new password. In template mode the first
 * generated password is kept and returned again by later calls to getNewPassword. In any other
 * mode each call makes a fresh random password of the configured length.
 */
package org.cyberix.wifi.customer.samples.users;

import com.google.common.base.Strings;

import java.util.TimeZone;

import net.jradius.packet.attribute.RadiusAttribute;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;

public class PasswordKeeper {
	private final SsidLangLabel ssidLangLabel;
	private final String template;
	private final String ssidName;
	private final TimeZone timeZone;
	private final int length;
	private String lastGeneratedTemplatePassword;

	public PasswordKeeper(SsidLangLabel ssidLangLabel, String template, String ssidName, TimeZone timeZone, int length) {
		this.ssidLangLabel = ssidLangLabel;
		this.template = template;
		this.ssidName = ssidName;
		this.timeZone = timeZone;
		this.length = length;
	}

	public NbiAttr getNewPassword() throws MessageException {
		if (SsidLangLabel.PASSWORD_TYPE_TEMPLATE.equals(ssidLangLabel)) {
			// Once a template password exists it is reused, so repeated calls on the same keeper
			// yield the same value.
			if (!Strings.isNullOrEmpty(lastGeneratedTemplatePassword)) {
				return createPasswordNbiAttr(lastGeneratedTemplatePassword);
			}
			return createPasswordNbiAttr(template, ssidName, timeZone);
		} else {
			return createPasswordNbiAttr(length);
		}
	}

	private NbiAttr createPasswordNbiAttr(String template, String ssidName, TimeZone timeZone) throws MessageException {
		// The security type is fixed to WPA_ENTERPRISE here, whatever SSID the keeper was built
		// for.
		lastGeneratedTemplatePassword = Tools.generatePassword(SsidSecurityType.WPA_ENTERPRISE, template, ssidName, timeZone);
		return createPasswordNbiAttr(lastGeneratedTemplatePassword);
	}

	private NbiAttr createPasswordNbiAttr(int length) {
		return createPasswordNbiAttr(Tools.generatePassword(length, true));
	}

	private NbiAttr createPasswordNbiAttr(String newPassword) {
		NbiAttr pwdAttr = new NbiAttr();
		pwdAttr.setName("Cleartext-Password");
		pwdAttr.setOper(RadiusAttribute.Operator.operatorToString(10));
		pwdAttr.setValue(newPassword);
		return pwdAttr;
	}
}
