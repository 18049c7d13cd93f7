/*
 * Builds ready-made hint buttons for text fields. Each static factory creates a Hint and chains
 * the inherited builder calls (length, value range, character classes, special characters, free
 * notes) to describe what one kind of input accepts. The constructor first loads the localized
 * pattern texts and the popup captions from the message bundle. Some factories read the current
 * user's password policy or application settings at call time, so their text reflects the state
 * when the hint is built. Factories return the base type, and callers such as wpaEntLen keep
 * chaining on that result.
 */
package org.cyberix.wifi.customer.component.field;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.admin.PasswordGenDialog;
import org.cyberix.wifi.customer.samples.appslist.AppsValidator;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;
import org.cyberix.wifi.customer.tools.StringTools;

public class Hint extends HintButtonForTextField {

    /**
     * Line format for each unit in multiUnit: minimum, maximum, then the localized unit name. For
     * example, 1, 60 and a name of minutes give 1..60, minutes. The %d conversions need
     * whole-number bounds.
     */
    private static final String UNIT_FRM = "%d..%d, %s";

    public Hint() {
        // Every new Hint rewrites each LocalizedPattern entry from the message bundle. Factories
        // that read LocalizedPattern.get() on a freshly built Hint, such as ipv4 or multiUnit,
        // therefore see text loaded by this constructor.
        LocalizedPattern.FIXED_LENGTH.set(Msg.getMessage("hintbuttonfortextfield.fixedlength"));
        LocalizedPattern.RANGE_LENGTH.set(Msg.getMessage("hintbuttonfortextfield.rangelength"));
        LocalizedPattern.ONLY_MAX_LENGTH.set(Msg.getMessage("hintbuttonfortextfield.only_max_length"));
        LocalizedPattern.ONLY_LATIN.set(Msg.getMessage("hintbuttonfortextfield.onlylatin"));
        LocalizedPattern.ONLY_ASCII_PRINTABLE.set(Msg.getMessage("hintbuttonfortextfield.onlyAsciiPrintable"));
        LocalizedPattern.UPPERCASE.set(Msg.getMessage("hintbuttonfortextfield.uppercase"));
        LocalizedPattern.LOWERCASE.set(Msg.getMessage("hintbuttonfortextfield.lowercase"));
        LocalizedPattern.DIGITS.set(Msg.getMessage("hintbuttonfortextfield.digits"));
        LocalizedPattern.SPECIALS.set(Msg.getMessage("hintbuttonfortextfield.specials"));
        LocalizedPattern.RESTRICTED.set(Msg.getMessage("hintbuttonfortextfield.restricted"));
        LocalizedPattern.SPACE.set(Msg.getMessage("hintbuttonfortextfield.space"));
        LocalizedPattern.IPV4.set(Msg.getMessage("hintbuttonfortextfield.ipv4"));
        LocalizedPattern.NATURAL_MORE.set(Msg.getMessage("hintbuttonfortextfield.naturalmore"));
        LocalizedPattern.VALUE_RANGE.set(Msg.getMessage("hintbuttonfortextfield.value_range"));
        LocalizedPattern.VALUE_UNITS.set(Msg.getMessage("hintbuttonfortextfield.unitsrange"));
        LocalizedPattern.NATURAL.set(Msg.getMessage("hintbuttonfortextfield.natural"));
        LocalizedPattern.SPECIAL_ASCII_SYMBOLS.set(Msg.getMessage("hintbuttonfortextfield.specAsciiSymbols"));
        LocalizedPattern.SPECIAL_SYMBOLS_SSID_NAME.set(Msg.getMessage("hintbuttonfortextfield.specSymbolsSsidName"));
        LocalizedPattern.LATIN_SYMBOLS.set(Msg.getMessage("hintbuttonfortextfield.latin"));
        setCaption(Msg.getMessage("hintbuttonfortextfield.popup_caption"));
        setCloseTooltip(Msg.getMessage("hintbuttonfortextfield.popup_tooltip"));
    }

    public static HintButtonForTextField secretKey() {
        return new Hint().length(8, 16).lowercase(true).uppercase(true).onlyLatin(true).digits(true);
    }

    public static HintButtonForTextField port() {
        // Ports run from 1 to 65535, the non-zero range of a 16-bit port number.
        return new Hint().valueRange(1, 65535).digits(true);
    }

    public static HintButtonForTextField common() {
        // General identifier rule: 1 to 64 characters, Latin letters of both cases and digits.
        // Space, dot and underscore are the listed special characters.
        return new Hint().length(1, 64)
                .lowercase(true).uppercase(true).digits(true)
                .onlyLatin(true).special(" ._");
    }

    /**
     * Хинт для ввода буквенно-цифровых значений.
     */
    public static HintButtonForTextField alphanumeric() {
        // No length bound is declared here, unlike common().
        return new Hint().lowercase(true).uppercase(true).digits(true)
                .onlyLatin(true);
    }

    /**
     * Returns the concrete Hint with only the constructor's captions and pattern texts, for
     * callers that add their own rules.
     */
    public static Hint empty() {
        return new Hint();
    }


    public static HintButtonForTextField ipv4() {
        return new Hint().note(LocalizedPattern.IPV4.get());
    }

    public static HintButtonForTextField mac() {
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.mac"));
    }

    public static HintButtonForTextField macOnlyColon() {
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.mac_only_colon"));
    }

    public static HintButtonForTextField phoneRegex() {
        // The configured phone pattern is inlined as bold monospace HTML. A missing setting is
        // read as null and concatenated as the text null.
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.must_match_regex", 
                "<tt><b>" + App.getInstance().getSettings().get("view.users.phoneregexp", null) + "</b></tt>"));
    }

    public static HintButtonForTextField emailRegex() {
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.must_match_regex", 
                "<tt><b>" + App.getInstance().getSettings().get("view.users.emailregexp", null) + "</b></tt>"));
    }

    public static HintButtonForTextField natural() {
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.natural"));
    }

    public static HintButtonForTextField real() {
        return new Hint().note(Msg.getMessage("hintbuttonfortextfield.real"));
    }

    @Override
    public HintButtonForTextField naturalMore(int moreThan) {
        // Builds a fresh Hint holding only the NATURAL_MORE pattern text instead of changing the
        // receiver, so callers must use the returned object.
        return new Hint().note(LocalizedPattern.NATURAL_MORE.get());
    }
    
    public static HintButtonForTextField vrf() {
        return new Hint().lowercase(true).uppercase(true).digits(true)
                .onlyLatin(true).note(Msg.getMessage("hintbuttonfortextfield.vrf"));
    }

    public static HintButtonForTextField location() {
        // Location text: up to 200 characters, with hyphen, underscore and dot as the listed
        // special characters.
        return new Hint().length(1, 200).lowercase(true).uppercase(true).digits(true)
                .onlyLatin(true).special("-_.");
    }

    public static HintButtonForTextField multiUnit(MultiUnitField.Unit[] units) {
        // Header text first, then one line per unit in array order. An empty array yields only the
        // header.
        var sb = new StringBuilder();
        sb.append(LocalizedPattern.VALUE_UNITS.get());
        for (var unit : units) {
            sb.append('\n');
            sb.append(UNIT_FRM.formatted(unit.min(), unit.max(), Msg.getMessage(unit.messageKey())));
        }
        return new Hint().note(sb.toString());
    }

    public static HintButtonForTextField hintTrafficClass() {
        // Traffic class names: 1 to 31 characters, with an extra free-text note added last in the
        // chain.
        return new Hint().length(1, 31).lowercase(true).uppercase(true).digits(true)
                .onlyLatin(true).special("_-")
                        .note(Msg.getMessage("hintbuttonfortextfield.traffic_class"));
    }

    public static HintButtonForTextField wpaEntLen() {
        // The lower bound follows the current user's password size and the upper bound is fixed at
        // 253. This needs CurrentUser to resolve when the hint is built.
        return natural().valueRange(CurrentUser.get().getPasswordSize(), 253);
    }

    public static HintButtonForTextField wpaPersLen() {
        // Numeric length field of 8 to 63, the same bounds wpaPersPass puts on the passphrase
        // itself.
        return natural().valueRange(8, 63);
    }

    public static HintButtonForTextField wpaPersPass() {
        return new Hint().length(8, 63).onlyAsciiPrintable(true);
    }

    public static HintButtonForTextField wpaEntPass() {
        // Under a digit-only password policy, both descriptive notes get empty text. Only the
        // length and digits entries then carry content.
        boolean digitOnly = CurrentUser.get().isPasswordDigitOnly();
        return new Hint().length(CurrentUser.get().getPasswordSize(), 253)
                .note(digitOnly ? "" : Msg.getMessage("hintbuttonfortextfield.latin")).digits(true)
                .note(digitOnly ? ""
                        : Msg.getMessage("hintbuttonfortextfield.specAsciiSymbols"));
    }

    public static HintButtonForTextField wpaEntPassWithPassGen() {
        // When the user's policy has a custom character string, the hint lists, per character
        // class, the characters PasswordGenDialog extracts from it. Otherwise it falls back to the
        // same content as wpaEntPass.
        String customStr = CurrentUser.get().getPasswordCustomStr();
        if (!StringTools.isEmpty(customStr)) {
            // Each call pairs a candidate set with customStr; for uppercase the set is a regex
            // constant. A class whose result is empty is left out of the hint.
            String digits = PasswordGenDialog.getCharsByAttrTypeRegex("0123456789",
                                                                      customStr);
            String lowercaseEN = PasswordGenDialog.getCharsByAttrTypeRegex("abcdefghijklmnopqrstuvwxyz",
                                                                           customStr);
            String uppercaseEn = PasswordGenDialog.getCharsByAttrTypeRegex(PasswordGenDialog.LATINS_UPPERCASE_REGEX,
                                                                           customStr);
            String specialSymbols = PasswordGenDialog.getCharsByAttrTypeRegex("~!@#$%^&*()_-+={}:;\"'<>,.?",
                                                                              customStr);
            HintButtonForTextField hint = new Hint().length(CurrentUser.get().getPasswordSize(), 253);
            if (digits.length() != 0) {
                hint.note(Msg.getMessage("hintbuttonfortextfield.digits") + ": " + digits);
            }
            // Latin letters share one note. If both cases are present, for example lowercase abc
            // and uppercase XY, the note is the Latin caption, a colon, then abc and XY on
            // separate lines. Otherwise only the non-empty case is listed.
            if (lowercaseEN.length() != 0
                    && uppercaseEn.length() != 0) {
                hint.note(Msg.getMessage("hintbuttonfortextfield.latin") + ": " + "\n" + lowercaseEN + "\n"
                        + uppercaseEn);
            } else if (lowercaseEN.length() != 0) {
                hint.note(Msg.getMessage("hintbuttonfortextfield.latin") + ": " + "\n" + lowercaseEN);
            } else if (uppercaseEn.length() != 0) {
                hint.note(Msg.getMessage("hintbuttonfortextfield.latin") + ": " + "\n" + uppercaseEn);
            }
            if (specialSymbols.length() != 0) {
                hint.note(Msg.getMessage("hintbuttonfortextfield.specAsciiSymbols") + ": " + specialSymbols);
            }
            return hint;
        } else {
            // Same construction as wpaEntPass: the password-size lower bound, a 253 upper bound,
            // and empty notes when the policy is digit-only.
            boolean digitOnly = CurrentUser.get().isPasswordDigitOnly();
            return new Hint().length(CurrentUser.get().getPasswordSize(), 253)
                    .note(digitOnly ? "" : Msg.getMessage("hintbuttonfortextfield.latin")).digits(true)
                    .note(digitOnly ? ""
                            : Msg.getMessage("hintbuttonfortextfield.specAsciiSymbols"));
        }
    }

    public static HintButtonForTextField vapLimit() {
        return new Hint().note(Msg.getMessage("wireless.network.field.vapLimit.hint"));
    }

    public static HintButtonForTextField tlsValidPeriod() {
        return new Hint().note(Msg.getMessage("view.users.dialog.TLSvalidPeriod.hint"));
    }

    public static HintButtonForTextField appsListName() {
        // The length bounds come from AppsValidator, so the hint follows the validator's limits.
        // Underscore is the only listed special character.
        return new Hint().length(AppsValidator.getMinNameLength(), AppsValidator.getMaxNameLength())
            .onlyLatin(true).lowercase(true).uppercase(true).digits(true).special("_");
    }

    public static HintButtonForTextField passwordLinksMaxTime() {
        return new Hint().note(Msg.getMessage("monitor.clearpasswordlinks.maxtime.hint"));
    }

}
