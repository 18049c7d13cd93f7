/*
 * Imports users into the RADIUS user table from an uploaded CSV file whose fields are separated by
 * semicolons. An Upload component streams the file into a shared in-memory buffer, and that buffer
 * is cleared whenever an upload starts. The component is created only for operators who may add
 * users. On success the bytes are decoded and split into rows, and each data row becomes a User in
 * three steps: common fields here, then subclass-specific fields, then TLS parameters, before it
 * is saved in add mode. The first failing row stops the import, while rows saved before it stay
 * saved, and a summary notification reports counts, save failures and any error before the table
 * filter is reapplied.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.importtabs;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Upload;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.ValidationException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUsersModifibleTableTab;
import org.cyberix.wifi.customer.samples.b2bradiususers.tabs.UserColumnName;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.NoStackTraceException;
import org.cyberix.wifi.customer.tools.PasswordTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.Result;
import org.cyberix.wifi.customer.widget.ssid.NbiDataSsidService;
import org.joda.time.DateTime;

/**
 * Base for import tabs. Subclasses supply the SSID type, the user category, the extra per-row
 * fields and the TLS pair, while this class handles the upload lifecycle as its own receiver and
 * listener.
 */
public abstract class UserImportTab extends RadiusUsersModifibleTableTab implements Upload.Receiver, Upload.StartedListener, Upload.FailedListener, Upload.SucceededListener {

    /**
     * Application settings, read here for the phone number pattern and the SORM activation flag.
     */
    private final SettingsModel settings = App.getInstance().getSettings();

    /**
     * Whole-string match for logins of 1 to 64 letters, digits, spaces, underscores, dots or
     * hyphens, so an empty or missing username always fails.
     */
    protected static final String NAME_REGEXP = "[a-zA-Z0-9 _\\.-]{1,64}"; // 64 matches CN_MAX_LENGTH
    /**
     * These detect which layout an end date uses. They are applied with find, so a match anywhere
     * inside the value selects that layout.
     */
    protected static final String RU_REGEXP = "\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}";
    protected static final String EN_REGEXP = "\\d{2,4}\\-\\d{1,2}\\-\\d{1,2}";
    protected static final String DEFAULT_REGEXP = "\\w{1} \\d{1,2}\\, \\d{4}";
    protected static final int CN_MAX_LENGTH = 64;

    /**
     * Uploads that announce more than 100,000,000 bytes are interrupted as soon as they start.
     */
    private static final long MAX_FILE_SIZE = 100_000_000L;
    /**
     * Initial capacity of the upload buffer, and also the size it is shrunk back to on reset.
     */
    private static final int BUFFER_SIZE = 256;


    /**
     * Values may not begin or end with these strings; see startsOrEndsWithRestricted.
     */
    private static final String[] RESTRICTED_CHARS_ARRAY = {"_", "-"};

    /**
     * Finds one MAC written as six hex pairs joined by hyphens. getMacs turns colons into hyphens
     * first, so both separators are accepted in input.
     */
    private final static Pattern MAC_MULTILINE_PATTERN = Pattern.compile("([0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2})", Pattern.MULTILINE);
    /**
     * Full-match classes of \w (ASCII letters, digits, underscore), whitespace, dot and hyphen;
     * the next pattern adds Cyrillic letters including ё and Ё.
     */
    private final static Pattern ONLY_LATIN_PATTERN_WITH_SPACES = Pattern.compile("[\\w\\s\\.\\-]+");
    private final static Pattern ONLY_LATIN_AND_RUSSIAN_PATTERN_WITH_SPACES = Pattern.compile("[\\w\\s\\.\\-а-яА-ЯёЁ]+");
    /**
     * Matches only non-empty runs of ASCII capitals.
     */
    private final static Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]+");
    private final static Pattern DEFAULT_REGEX_PATTERN = Pattern.compile(DEFAULT_REGEXP);
    private final static Pattern RU_REGEX_PATTERN = Pattern.compile(RU_REGEXP);
    private final static Pattern EN_REGEX_PATTERN = Pattern.compile(EN_REGEXP);

    /**
     * Parsers for the three end-date layouts, chosen in getEndDate by whichever regex matched
     * first.
     */
    private final SimpleDateFormat ruFormat = new SimpleDateFormat("dd.MM.yyyy");
    private final SimpleDateFormat enFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat defaultFormat = new SimpleDateFormat("MMMM d, yyyy");

    /**
     * Both stay null unless createImportTableControls found write permission and adding allowed.
     * The single baos receives every upload and is reused between them.
     */
    protected Upload uploadBtn;
    protected ByteArrayOutputStream baos;

    public UserImportTab() throws CyberixException {
    }

    /**
     * Validates, decodes and imports the buffered upload, then shows one notification summarising
     * the result.
     */
    protected void parseImportFile(Upload.SucceededEvent event) {
        // Names whose save threw CyberixException; the loop carries on past them.
        List<String> existingUsers = new ArrayList<>();
        int addedUsers = 0;
        // Counts file lines with the header as 1 and is incremented before a row is checked, so on
        // a break it points at the failing row; a failure in the third data row reports 4.
        int lineNumber = 1;
        String errorMessage = null;
        String exception = null;
        StringBuilder sb = new StringBuilder().append(Msg.getMessage("view.accesslist.import.file", event.getFilename()));
        String fileContent = null;

        byte[] bytes = baos.toByteArray();
        // Files of five bytes or fewer count as empty. The extension check is case-sensitive, so a
        // name ending in .CSV is rejected.
        if (bytes.length <= 5) {
            errorMessage = Msg.getMessage("view.accesslist.import.error.empty");
        } else if (!event.getFilename().endsWith(".csv")) {
            errorMessage = Msg.getMessage("view.accesslist.import.error.extension");
        } else {
            // Decode as UTF-8 and drop a leading byte order mark, which would otherwise stick to
            // the first header name and stop it from matching a column.
            fileContent = new String(bytes, StandardCharsets.UTF_8);
            if (fileContent.startsWith("\uFEFF")) {
                fileContent = fileContent.substring(1);
            }
            // Malformed UTF-8 decodes to U+FFFD, so the bytes are decoded again as windows-1251.
            // The file is refused only if that decode also contains U+FFFD.
            if (fileContent.contains("\uFFFD")) {
                fileContent = new String(bytes, Charset.forName("windows-1251"));
                if (fileContent.contains("\uFFFD")) {
                    errorMessage = Msg.getMessage("view.accesslist.import.error.charset");
                }
            }
        }

        // Failures found before parsing end here, with only the file name and the reason and no
        // counts.
        if (errorMessage != null) {
            sb.append("\n").append(errorMessage);
            GuiTools.showErrorNotification(sb.toString());
            return;
        }

        try {
            // Row 0 is the header; mappingColumnName records the index of each known column so
            // every later lookup goes through map.
            List<String[]> allData = csvRead(fileContent);
            Map<UserColumnName, Integer> map = new EnumMap<>(UserColumnName.class);
            String[] columnNames = allData.get(0);
            mappingColumnName(columnNames, map);

            // SSID name-domain pairs for this tab's SSID type are loaded once per file and handed
            // to every row's custom parsing.
            Collection<NbiNameDomain> nbiNameDomains = getNbiNameDomains(getSsidType());

            // Goes on only when at least two header cells equal the username or userdomain column
            // names; otherwise the whole file is refused with a validity message.
            if (Arrays.stream(columnNames).filter(s -> s.equals(UserColumnName.username.getColumn()) || s.equals(UserColumnName.userdomain.getColumn())).count() >= 2) {

                // One timestamp for the whole file, so every row's validity period is measured
                // from the same moment.
                Date currentDate = DateTime.now().toDate();

                allData.remove(0); // skip first line with column names
                for (String[] row : allData) {
                    lineNumber++;
                    // A row whose cell count differs from the header stops the import. This guards
                    // the index lookups, since map holds header positions.
                    if (row.length != columnNames.length) {
                        errorMessage = Msg.getMessage("view.accesslist.import.counterror");
                        break;
                    }
                    // Each stage returns a Result. The first Err message becomes errorMessage and
                    // ends the loop, leaving earlier rows saved.
                    Result<User, NoStackTraceException> commonParamsUserResult = parseCommonImportFields(map, row, currentDate);
                    if (commonParamsUserResult.isErr()) {
                        errorMessage = commonParamsUserResult.getErr().getMessage();
                        break;
                    }
                    User newUser = commonParamsUserResult.unwrap();
                    Result<User, NoStackTraceException> filledUserRes = parseCustomImportFields(map, row, newUser, nbiNameDomains);
                    if (filledUserRes.isErr()) {
                        errorMessage = filledUserRes.getErr().getMessage();
                        break;
                    }
                    newUser = filledUserRes.unwrap();
                    // The left and right values of this pair go to saveUser as its third and
                    // fourth arguments.
                    Result<Pair<Boolean, Integer>, NoStackTraceException> tlsPairResult = defineTLSParams(map, row, newUser);
                    if (tlsPairResult.isErr()) {
                        errorMessage = tlsPairResult.getErr().getMessage();
                        break;
                    }
                    Pair<Boolean, Integer> tlsParamsPair = tlsPairResult.unwrap();
                    try {
                        String msg = WiFiUsersEditLogic.saveUser(null, newUser, tlsParamsPair.getLeft(), tlsParamsPair.getRight(), EditMode.add);
                        addedUsers++;
                        Log.L.debug("Save to DB = " + msg);
                    } catch (CyberixException e) {
                        existingUsers.add(newUser.getName());
                        Log.L.debug("Save to DB = " + e.getMessage());
                    }
                }
            } else {
                errorMessage = Msg.getMessage("view.accesslist.import.error.valid");
            }
        } catch (IOException | CsvException e) {
            // CSV reading errors go to exception rather than errorMessage, and both lead to the
            // error notification.
            exception = Msg.getMessage("view.accesslist.import.error.csv_parser", e.getMessage());
        }

        sb.append("\n").append(Msg.getMessage("view.accesslist.import.count", addedUsers));
        if (!existingUsers.isEmpty()) {
            sb.append("\n").append(Msg.getMessage("view.users.add_new_users.error", existingUsers.size(), existingUsers.toString()));
        }
        if (errorMessage != null) {
            sb.append("\n").append(errorMessage);
        }
        if (exception != null) {
            sb.append("\n").append(exception);
        }
        // Shows a success notification only when neither an error nor a parse exception occurred.
        // Otherwise lineNumber is appended, and it stays 1 when reading the CSV itself failed.
        if (errorMessage == null && exception == null) {
            GuiTools.showNotification(sb.toString());
        } else {
            sb.append("\n").append("Ошибка на строке: ").append(lineNumber);
            GuiTools.showErrorNotification(sb.toString());
        }
    }

    /**
     * Decides the user category from the row. It must run before the tariff check, since
     * tariff-domain pairs are looked up per category.
     */
    protected abstract Result<User.Category, NoStackTraceException> defineUserImportCategory(Map<UserColumnName, Integer> map, String[] row);

    /**
     * Completes the User built from the common fields using subclass-specific columns, given the
     * SSID pairs loaded for getSsidType.
     */
    protected abstract Result<User, NoStackTraceException> parseCustomImportFields(Map<UserColumnName, Integer> map, String[] row, User user, Collection<NbiNameDomain> nbiNameDomains);

    /**
     * Returns the two values passed to saveUser along with the user; an Err stops the import at
     * this row.
     */
    protected abstract Result<Pair<Boolean, Integer>, NoStackTraceException> defineTLSParams(Map<UserColumnName, Integer> map, String[] row, User user);

    /**
     * SSID type whose name-domain pairs are loaded at the start of each import.
     */
    protected abstract SsidType getSsidType();

    /**
     * Checks run in a fixed order and the first Err is returned. Username, domain, family, name,
     * phone, password, category and tariff are hard failures. Division, position and email are
     * blanked on error, while organization, country, state and location are only logged and kept
     * as read.
     */
    protected Result<User, NoStackTraceException> parseCommonImportFields(Map<UserColumnName, Integer> map, String[] row, Date currentDate) {

        Result<String, NoStackTraceException> userNameResult = getUserName(map, row);
        if (userNameResult.isErr()) {
            return new Result.Err<>(userNameResult.getErr());
        }
        String login = userNameResult.unwrap();

        Result<String, NoStackTraceException> userDomainRes = getUserDomain(map, row);
        if (userDomainRes.isErr()) {
            return new Result.Err<>(userDomainRes.getErr());
        }
        String userDomain = userDomainRes.unwrap();

        Result<String, NoStackTraceException> familyResult = getFamily(map, row);
        if (familyResult.isErr()) {
            return new Result.Err<>(familyResult.getErr());
        }
        String family = familyResult.unwrap();

        Result<String, NoStackTraceException> opNameResult = getOpName(map, row);
        if (opNameResult.isErr()) {
            return new Result.Err<>(opNameResult.getErr());
        }
        String opName = opNameResult.unwrap();

        String division = getDivision(map, row);
        String position = getPosition(map, row);

        String emailAddress = getEmail(map, row);

        Result<String, NoStackTraceException> phoneNumberRes = getPhoneNumber(map, row);
        if (phoneNumberRes.isErr()) {
            return new Result.Err<>(phoneNumberRes.getErr());
        }
        String phoneNumber = phoneNumberRes.unwrap();

        Result<String, NoStackTraceException> passwordRes = getPassword(map, row);
        if (passwordRes.isErr()) {
            return new Result.Err<>(passwordRes.getErr());
        }
        String pwd = passwordRes.unwrap();

        Date deactivationUntil = getDeactivationUntil(map, row);

        Date end = getEndDate(map, row, currentDate);

        // Missing flag columns mean false. Boolean.parseBoolean yields true only for "true" in any
        // letter case, so "1" or "yes" read as false.
        Integer deactivatedIndex = map.get(UserColumnName.deactivated);
        boolean block = deactivatedIndex != null && Boolean.parseBoolean(row[deactivatedIndex]);
        Integer emailNotifyIndex = map.get(UserColumnName.emailNotify);
        boolean emailNotify = emailNotifyIndex != null && Boolean.parseBoolean(row[emailNotifyIndex]);
        Integer phoneNotifyIndex = map.get(UserColumnName.phoneNotify);
        boolean phoneNotify = phoneNotifyIndex != null && Boolean.parseBoolean(row[phoneNotifyIndex]);
        Integer opEmailNotifyIndex = map.get(UserColumnName.operatorEmailNotify);
        boolean operatorEmailNotify = opEmailNotifyIndex != null && Boolean.parseBoolean(row[opEmailNotifyIndex]);
        Integer opPhoneNotifyIndex = map.get(UserColumnName.operatorPhoneNotify);
        boolean operatorPhoneNotify = opPhoneNotifyIndex != null && Boolean.parseBoolean(row[opPhoneNotifyIndex]);

        Integer organizationIndex = map.get(UserColumnName.organization);
        // Absent columns give null here, unlike the empty string most getters use.
        String organization = organizationIndex != null ? row[organizationIndex] : null;
        if (!checkForRestrictedChars(organization) || !checkForOnlyLatinChars(organization)) {
            Log.L.warn("organization error = " + organization);
        }
        Integer countryIndex = map.get(UserColumnName.country);
        String country = countryIndex != null ? row[countryIndex] : null;
        if (!checkForRestrictedChars(country) || !checkForOnlyUppercaseChars(country) || !checkForOnlyLatinChars(country)) {
            Log.L.warn("country error = " + country);
        }
        Integer stateIndex = map.get(UserColumnName.state);
        String state = stateIndex != null ? row[stateIndex] : null;
        if (!checkForRestrictedChars(state) || !checkForOnlyLatinChars(state)) {
            Log.L.warn("state error = " + state);
        }
        Integer locationIndex = map.get(UserColumnName.location);
        String location = locationIndex != null ? row[locationIndex] : null;
        if (!checkForRestrictedChars(location) || !checkForOnlyLatinChars(location)) {
            Log.L.warn("location error = " + location);
        }

        // Only logs warnings about the operator profile and never fails the row.
        checkSormParams();

        Result<User.Category, NoStackTraceException> categoryResult = defineUserImportCategory(map, row);
        if (categoryResult.isErr()) {
            return new Result.Err<>(categoryResult.getErr());
        }
        User.Category category = categoryResult.unwrap();
        // The tariff is checked after the category because getTariff looks up the pairs listed for
        // that category.
        Result<String, NoStackTraceException> tariffRes = getTariff(map, row, category, userDomain);
        if (tariffRes.isErr()) {
            return new Result.Err<>(tariffRes.getErr());
        }
        String tariff = tariffRes.unwrap();

        User user = new User(category);
        user.setName(login);
        user.setDomain(userDomain);
        // The tariff is either empty or the combined tariff@domain string returned by getTariff.
        user.setTariff(StringTools.getWithoutNull(tariff));
        // Validity is whole minutes from the import moment to the end date; an end exactly two
        // days ahead gives 2 * 24 * 60 = 2880. No end date leaves it null.
        user.setValidityPeriod(end == null ? null : (int) ((end.getTime() - currentDate.getTime()) / 1000 / 60));
        user.setFamily(family);
        user.setOpName(opName);
        user.setDivision(division);
        user.setPosition(position);
        user.setEmail(emailAddress);
        user.setOrganization(organization);
        user.setCountry(country);
        user.setState(state);
        user.setLocation(location);
        user.setPhone(phoneNumber);
        user.setEmailNotify(emailNotify);
        user.setPhoneNotify(phoneNotify);
        user.setOperatorEmailNotify(operatorEmailNotify);
        user.setOperatorPhoneNotify(operatorPhoneNotify);
        user.setPwd(pwd);
        user.setEnd(end);
        user.setBlock(block);
        user.setDeactivationUntil(deactivationUntil);

        return new Result.Ok<>(user);
    }


    /**
     * Adds the upload button only with write permission and when the edit model allows adding;
     * otherwise uploadBtn and baos stay null.
     */
    protected void createImportTableControls(HorizontalLayout tableHeader) {
        if (isWritePermissions() && controller.getEditModel().isAddAllowed()) {
            // Button caption is set as an Html string.
            uploadBtn = new Upload(null, this);
            uploadBtn.setButtonCaptionAsHtml(true);
            // The caption is HTML so the icon renders; &#160; keeps the icon and the label on one
            // line.
            uploadBtn.setButtonCaption(VaadinIcons.UPLOAD.getHtml() + "&#160;" + Msg.getMessage("view.accesslist.import.short.label"));
            uploadBtn.setDescription(Msg.getMessage("view.accesslist.import.short.description"));
            // The tab listens to its own upload: start clears the buffer, success parses it and
            // failure reports the reason.
            uploadBtn.addStartedListener(this);
            uploadBtn.addSucceededListener(this);
            uploadBtn.addFailedListener(this);
            tableHeader.addComponent(uploadBtn);
            tableHeader.setComponentAlignment(uploadBtn, Alignment.MIDDLE_LEFT);

            // The buffer grows to hold a whole file. Overriding reset drops a grown array and
            // returns to BUFFER_SIZE bytes, so memory from a large upload is not kept until the
            // next one.
            baos = new ByteArrayOutputStream(BUFFER_SIZE) {
                @Override
                public synchronized void reset() {
                    super.reset();
                    if (buf.length > BUFFER_SIZE) {
                        buf = new byte[BUFFER_SIZE];
                    }
                }
            };
        }
    }

    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        // Logs the failure cause with its stack to the file log and shows the same message to the
        // user.
        Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()), event.getReason());
        GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()));
    }

    @Override
    protected void createTableControls(HorizontalLayout tableHeader) {
        // Only delegates to the parent; the import button is added separately through
        // createImportTableControls.
        super.createTableControls(tableHeader);
    }

    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        // Every upload writes into the same buffer whatever its file name or type, which is why
        // uploadStarted clears it first.
        return baos;
    }

    @Override
    public void uploadStarted(Upload.StartedEvent event) {
        // Rejects by the announced content length before data arrives, then clears whatever the
        // previous upload left in the buffer.
        if (event.getContentLength() > MAX_FILE_SIZE) {
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.bigfile"));
            uploadBtn.interruptUpload();
        }
        baos.reset();
    }

    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {
        Log.L.debug("File upload success!");
        // After parsing, the current RADIUS user filter is applied again so the table reloads and
        // shows the newly added users.
        parseImportFile(event);
        Log.L.debug("RadiusUser Filter: " + getRadiusUserFilter());
        grid.setFieldFilter(getRadiusUserFilter());// set filtering value and load from DB
        grid.executeFilterEvent(); // set filtering value and load from DB
    }

    /**
     * A missing or empty password column yields a generated password that follows the current
     * operator's size, digits-only and custom-string settings. A supplied password must pass that
     * operator's policy, and the error names the column and the value.
     */
    protected Result<String, NoStackTraceException> getPassword(Map<UserColumnName, Integer> map, String[] row) {
        String pwd;
        Integer passwordIndex = map.get(UserColumnName.pwd);
        pwd = passwordIndex != null ? row[passwordIndex] : "";
        if (pwd.isEmpty()) {
            pwd = generatePwdWithPassGen();
        } else {
            try {
                validatePwd(pwd);
            } catch (ValidationException e) {
                return new Result.Err<>(new NoStackTraceException("%s = %s\n%s".formatted(UserColumnName.pwd.getColumn(), pwd, e.getMessage())));
            }
        }
        return new Result.Ok<>(pwd);
    }

    /**
     * A missing column gives an empty string, which fails NAME_REGEXP because it needs at least
     * one character. Logins over 64 characters fail too.
     */
    protected Result<String, NoStackTraceException> getUserName(Map<UserColumnName, Integer> map, String[] row) {
        Integer userNameIndex = map.get(UserColumnName.username);
        String login = userNameIndex != null ? row[userNameIndex] : "";
        // validate username
        if (!login.matches(NAME_REGEXP)) {
            String error = "%s = %s\n%s".formatted(UserColumnName.username.getColumn(), login, Msg.getMessage("view.users.error.namespec"));
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(login);
    }

    /**
     * The family column is optional, since empty passes checkForRestrictedChars. A value with
     * restricted characters, or one starting or ending with _ or -, rejects the row.
     */
    protected Result<String, NoStackTraceException> getFamily(Map<UserColumnName, Integer> map, String[] row) {
        Integer familyIndex = map.get(UserColumnName.family);
        String family = familyIndex != null ? row[familyIndex] : "";
        if (!checkForRestrictedChars(family)) {
            String error = "%s = %s\n%s".formatted(UserColumnName.family.getColumn(), family, Msg.getMessage("common.restricted.chars"));
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(family);
    }

    /**
     * Same rule as getFamily, applied to the name column.
     */
    protected Result<String, NoStackTraceException> getOpName(Map<UserColumnName, Integer> map, String[] row) {
        Integer opNameIndex = map.get(UserColumnName.name);
        String opName = opNameIndex != null ? row[opNameIndex] : "";
        if (!checkForRestrictedChars(opName)) {
            String error = "%s = %s\n%s".formatted(UserColumnName.name.getColumn(), opName, Msg.getMessage("common.restricted.chars"));
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(opName);
    }

    /**
     * Unlike getFamily, a bad value does not fail the row: it is logged and replaced by an empty
     * string. Latin and Cyrillic letters, digits, underscore, whitespace, dot and hyphen are
     * allowed.
     */
    protected String getDivision(Map<UserColumnName, Integer> map, String[] row) {
        Integer divisionIndex = map.get(UserColumnName.devision);
        String division = divisionIndex != null ? row[divisionIndex] : "";
        if (!checkForRestrictedChars(division) || !checkForOnlyLatinAndRussianChars(division)) {
            Log.L.warn("division error = " + division);
            division = "";
        }
        return division;
    }

    /**
     * Same rule as getDivision, applied to the position column.
     */
    protected String getPosition(Map<UserColumnName, Integer> map, String[] row) {
        Integer positionIndex = map.get(UserColumnName.position);
        String position = positionIndex != null ? row[positionIndex] : null;
        if (!checkForRestrictedChars(position) || !checkForOnlyLatinAndRussianChars(position)) {
            Log.L.warn("position error = " + position);
            position = "";
        }
        return position;
    }

    /**
     * An empty SSID is accepted. Otherwise the SSID together with the user's domain, wrapped by
     * newNameDomain, must be found among the pairs loaded for this tab's SSID type.
     */
    protected Result<String, NoStackTraceException> getSsid(Map<UserColumnName, Integer> map, String[] row, Collection<NbiNameDomain> nbiNameDomains, String userDomain) {
        Integer ssidIndex = map.get(UserColumnName.ssid);
        String ssid = ssidIndex != null ? row[ssidIndex] : "";
        if (!ssid.isEmpty() && !nbiNameDomains.contains(newNameDomain(ssid, userDomain))) {
            String error = Msg.getMessage("view.users.error.enter.ssid", userDomain, ssid);
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(ssid);
    }

    /**
     * The domain is required and must be a key in the cached full domain map, and empty and
     * unknown domains get different messages.
     */
    protected Result<String, NoStackTraceException> getUserDomain(Map<UserColumnName, Integer> map, String[] row) {
        Integer userDomainIndex = map.get(UserColumnName.userdomain);
        String userDomain = userDomainIndex != null ? row[userDomainIndex] : "";
        if (userDomain.isEmpty()) {
            return new Result.Err<>(new NoStackTraceException(Msg.getMessage("view.users.error.enter.domain.empty")));
        }
        if (!FullDomainsCached.get().getMap().containsKey(userDomain)) {
            return new Result.Err<>(new NoStackTraceException(Msg.getMessage("view.users.error.enter.domain")));
        }
        return new Result.Ok<>(userDomain);
    }

    /**
     * A non-empty tariff is qualified with the domain, so tariff basic in domain corp becomes
     * basic@corp, and that pair must be listed for the category. The qualified form is returned
     * and stored; empty means no tariff.
     */
    protected Result<String, NoStackTraceException> getTariff(Map<UserColumnName, Integer> map, String[] row, User.Category category, String userDomain) {
        Integer tariffIndex = map.get(UserColumnName.tariff_name);
        String tariff = tariffIndex != null ? row[tariffIndex] : "";
        if (!tariff.isEmpty()) {
            String tariffDomainPair = tariff + "@" + userDomain;
            if (!WiFiUsersEditLogic.getTariffDomainPairs(category).contains(tariffDomainPair)) {
                return new Result.Err<>(new NoStackTraceException(Msg.getMessage("view.users.error.enter.tariff")));
            }
            tariff = tariffDomainPair;
        }
        return new Result.Ok<>(tariff);
    }

    /**
     * An empty phone passes. Otherwise both the 255-character limit and the pattern from setting
     * view.users.phoneregexp are checked, and when both fail the pattern message, assigned last,
     * is the one reported.
     */
    protected Result<String, NoStackTraceException> getPhoneNumber(Map<UserColumnName, Integer> map, String[] row) {
        String error = "";
        Integer phoneIndex = map.get(UserColumnName.phone);
        String phoneNumber = phoneIndex != null ? row[phoneIndex] : "";
        if (!StringTools.isEmpty(phoneNumber)) { // validate phone
            if (phoneNumber.length() > 255) {
                String msg = Msg.getMessage("view.users.editaction.maxlenoverrated");
                error = "%s = %s\n%s".formatted(UserColumnName.phone.getColumn(), phoneNumber, msg);
            }
            if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {
                String msg = Msg.getMessage("view.users.error.phonenmbr", phoneNumber);
                error = "%s = %s\n%s".formatted(UserColumnName.phone.getColumn(), phoneNumber, msg);
            }
        }
        if (!error.isEmpty()) {
            return new Result.Err<>(new NoStackTraceException(error));
        }
        return new Result.Ok<>(phoneNumber);
    }

    /**
     * Checks the logged-in operator's profile, not the imported row. A blank family, name or phone
     * only produces warnings.
     */
    protected void checkSormParams() {
        UserInfo info = CurrentUser.get();
        if (settings.isSormActivate()) {
            if (StringUtils.isBlank(info.getFamily())) {
                Log.L.warn("SormActivate error = " + Msg.getMessage("view.voucher.error.operator.family.empty"));
            }
            if (StringUtils.isBlank(info.getOpName())) {
                Log.L.warn("SormActivate error = " + Msg.getMessage("view.voucher.error.operator.opName.empty"));
            }
            if (StringUtils.isBlank(info.getPhone())) {
                Log.L.warn("SormActivate error = " + Msg.getMessage("view.voucher.error.operator.phone.empty"));
            }
        }
    }

    /**
     * The value is trimmed and its first whitespace replaced by @, so a space typed in place of
     * the at sign is accepted. Over 255 characters, a failed Tools.checkEmail, or a leading or
     * trailing _ or - blanks the address with a debug log and never fails the row.
     */
    protected String getEmail(Map<UserColumnName, Integer> map, String[] row) {
        Integer emailIndex = map.get(UserColumnName.email);
        String emailAddress = emailIndex != null ? row[emailIndex].trim().replaceFirst("\\s", "@") : "";
        if (!StringTools.isEmpty(emailAddress)) {
            if (emailAddress.length() > 255) {
                Log.L.debug("EMAIL error = " + Msg.getMessage("view.users.editaction.maxlenoverrated"));
                emailAddress = "";
            }
            if (!Tools.checkEmail(emailAddress) || startsOrEndsWithRestricted(emailAddress)) {
                Log.L.debug("EMAIL error = " + Msg.getMessage("view.users.error.emailaddr", emailAddress));
                emailAddress = "";
            }
        }
        return emailAddress;
    }

    /**
     * Returns null for a missing end date, an unparsed one, or one not at least a whole minute
     * after currentDate.
     */
    protected Date getEndDate(Map<UserColumnName, Integer> map, String[] row, Date currentDate) {
        Date end = null;
        Integer endDateIndex = map.get(UserColumnName.end);
        String endStr = endDateIndex != null ? row[endDateIndex] : "";
        if (!endStr.isEmpty()) {
            // Layouts are tried in order: default, then dotted, then dashed, each by find on the
            // raw text. An unmatched or unparseable value logs a warning and leaves end null.
            try {
                //multiple date format parser
                if (DEFAULT_REGEX_PATTERN.matcher(endStr).find()) end = defaultFormat.parse(endStr);
                else if (RU_REGEX_PATTERN.matcher(endStr).find()) end = ruFormat.parse(endStr);
                else if (EN_REGEX_PATTERN.matcher(endStr).find()) end = enFormat.parse(endStr);
                else
                    Log.L.warn("endDate error = " + endStr);
            } catch (ParseException e) {
                Log.L.warn("endDate error = " + endStr);
            }

            if (end != null) {
                // The minute count must print as a positive number without a leading zero. An end
                // less than a minute away gives 0 and a past end gives a negative, so both are
                // refused, as is an end far enough ahead for the int cast to wrap negative.
                int validityPeriod = (int) ((end.getTime() - currentDate.getTime()) / 1000 / 60);
                if (Tools.compareToWithNull(currentDate, end) >= 0 || !String.valueOf(validityPeriod).matches("^[1-9][0-9]{0,16}$")) {
                    Log.L.warn("endDate error = " + Msg.getMessage("msg.error.value.end_date.less"));
                    return null;
                }
            }
        }
        return end;
    }

    /**
     * Parsed with the English medium date-time style, which needs both a date and a time. A value
     * that fails to parse is logged and yields null, leaving the user without a deactivation date.
     */
    protected Date getDeactivationUntil(Map<UserColumnName, Integer> map, String[] row) {
        Date deactivationUntil = null;
        Integer deactivationUntilIndex = map.get(UserColumnName.deactivationUntil);
        String deactivationUntilStr = deactivationUntilIndex != null ? row[deactivationUntilIndex] : "";
        if (!deactivationUntilStr.isEmpty()) {
            try {
                // medium English date-time format
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
                deactivationUntil = dateFormat.parse(deactivationUntilStr);
            } catch (ParseException e) {
                Log.L.warn("deactivationUntilStr error = " + deactivationUntilStr);
            }
        }
        return deactivationUntil;
    }

    /**
     * Reads the whole text at once with ';' as the separator and opencsv's default quoting,
     * returning every line as an array, header included.
     */
    protected List<String[]> csvRead(String fileContent) throws IOException, CsvException {
        Log.L.debug("File content length: " + fileContent.length());
        BufferedReader bb = new BufferedReader(new StringReader(fileContent));
        CSVParser parser = new CSVParserBuilder().withSeparator(';').build();
        CSVReader csvReader = new CSVReaderBuilder(bb).withCSVParser(parser).build();
        return csvReader.readAll();
    }

    /**
     * Header names must match a column name exactly, letter case included. Unknown headers are
     * ignored, and if a name repeats the last index wins because put overwrites.
     */
    protected void mappingColumnName(String[] columnNames, Map<UserColumnName, Integer> map) {
        for (int i = 0; i < columnNames.length; i++) {
            for (UserColumnName column : UserColumnName.values()) {
                if (columnNames[i].equals(column.getColumn())) {
                    map.put(column, i);
                }
            }
        }
    }

    /**
     * Counts the SSIDs of the given type first and then loads all of them in one page from offset
     * 0. A count of zero skips the load, and a count beyond int range throws ArithmeticException
     * from Math.toIntExact.
     */
    protected Collection<NbiNameDomain> getNbiNameDomains(SsidType ssidType) {
        NbiParameter nbiSsidType = Tools.createNbiParameter(
            NbiDataSsidService.FilterV3.ssidtype.name(), String.valueOf(ssidType.getNumber())
        );
        Collection<NbiParameter> params = new ArrayList<>();
        params.add(nbiSsidType);

        Long totalV3 = NbiDataSsidService.getInstance().getTotalV3(params);
        return totalV3 > 0 ? NbiDataSsidService.getInstance().loadSsidV3(0, Math.toIntExact(totalV3), params) : Collections.emptyList();
    }

    /**
     * Empty passes. Otherwise it fails on characters CyberixValidation counts as CSV-restricted,
     * or on a leading or trailing _ or -, as in "-abc" or "abc_".
     */
    protected boolean checkForRestrictedChars(String textValue) {
        if (!StringTools.isEmpty(textValue)) {
            if (CyberixValidation.isContainCSVRestrictedChars(textValue) || startsOrEndsWithRestricted(textValue)) {
                Log.L.info("checkForRestrictedChars " + Msg.getMessage("common.restricted.chars"));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the string starts or ends with "_" or "-"
     */
    private boolean startsOrEndsWithRestricted(String text) {
        return Arrays.stream(RESTRICTED_CHARS_ARRAY)
            .anyMatch(s -> text.startsWith(s) || text.endsWith(s));
    }

    /**
     * These wrap check with a pattern and a hint key. Empty input passes, and any other value must
     * match the pattern as a whole.
     */
    protected boolean checkForOnlyLatinChars(String textField) {
        return check(textField, ONLY_LATIN_PATTERN_WITH_SPACES, "hintbuttonfortextfield.onlylatin");
    }

    protected boolean checkForOnlyLatinAndRussianChars(String textField) {
        return check(textField, ONLY_LATIN_AND_RUSSIAN_PATTERN_WITH_SPACES, "hintbuttonfortextfield.onlyLatinAndRussian");
    }

    /**
     * Only ASCII capitals pass, so "RU" is accepted while "Ru" or "R U" is not.
     */
    protected boolean checkForOnlyUppercaseChars(String textField) {
        return check(textField, UPPERCASE_PATTERN, "hintbuttonfortextfield.uppercase");
    }

    /**
     * The error key is resolved only for the info log; callers get just the boolean.
     */
    private boolean check(String textValue, Pattern pattern, String error) {
        if (!StringTools.isEmpty(textValue)) {
            if (!pattern.matcher(textValue).matches()) {
                Log.L.info("check = " + Msg.getMessage(error));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the name-domain pair that getSsid looks for in the loaded SSID collection.
     */
    protected NbiNameDomain newNameDomain(String ssid, String userDomain) {
        NbiNameDomain nameDomain = new NbiNameDomain();
        nameDomain.setName(ssid);
        nameDomain.setDomain(userDomain);
        return nameDomain;
    }

    /**
     * The policy comes from the logged-in operator: the required size and whether only digits are
     * allowed. PasswordTools throws ValidationException when the password breaks it.
     */
    private void validatePwd(String newPwd) throws ValidationException {
        UserInfo user = CurrentUser.get();
        int pwdSize = user.getPasswordSize();
        boolean onlyDigit = user.isPasswordDigitOnly();
        PasswordTools.validatePwd(newPwd, pwdSize, onlyDigit);
    }

    /**
     * Generates with the operator's size, digits-only flag and custom string, the same settings
     * validatePwd applies to supplied passwords.
     */
    private String generatePwdWithPassGen() {
        UserInfo user = CurrentUser.get();
        int pwdSize = user.getPasswordSize();
        boolean onlyDigit = user.isPasswordDigitOnly();
        String customStr = user.getPasswordCustomStr();
        String result = Tools.generatePasswordWithPassGen(pwdSize, onlyDigit, customStr);
        Log.L.info("generatePwd: pwdSize = %d; customStr = %b", pwdSize, customStr);
        return result;
    }

    /**
     * Colons become hyphens and the text is split on commas. Each part adds its first MAC match,
     * keeping letter case, and parts without one are skipped, so "aa:bb:cc:dd:ee:ff, junk" yields
     * one entry, aa-bb-cc-dd-ee-ff. Empty input yields an empty list.
     */
    protected List<Macs> getMacs(String macs) {
        List<Macs> macsToAdd = new ArrayList<>();
        if (!macs.isEmpty()) {
            Log.L.debug("macs = " + macs);
            String[] parts = macs.replace(":", "-").split(",");
            for (String part : parts) {
                Matcher macMatcher = MAC_MULTILINE_PATTERN.matcher(part);
                if (macMatcher.find()) {
                    String parsed = macMatcher.group();
                    Log.L.debug("Parsed: " + parsed);
                    macsToAdd.add(new Macs(parsed));
                }
            }
        }
        return macsToAdd;
    }

}
