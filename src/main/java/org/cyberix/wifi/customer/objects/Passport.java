/*
 * Holds licence data for a customer: company, user name, licence and expiry dates, licence id,
 * description, version and a user limit. A new instance starts as a demo licence with user name
 * "DEMO" and a limit of 5. The String setters parse dates through Convert and fall back to a
 * substitute date instead of throwing. The expiry setters keep expireDate and expiresDate equal.
 * init copies every field from another instance, and toString and getShortInfo render the fields
 * as text.
 */
package org.cyberix.wifi.customer.objects;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.cyberix.ui.tools.Convert;

public class Passport {

    // { BEGIN LOGIC PROCESSING

    private String etokenSerial = null;
    private String companyName = null;
    private String companyId;
    private String userName;
    private Date licenceDate;
    /**
     * setExpireDate(Date) and init also write this value into expiresDate, so the two differ only
     * after setExpiresDate is called directly.
     */
    private Date expireDate = null;
    private String licenceId;
    private String descr;
    private int maxUser;
    private Date expiresDate;
    private String version;

    public Passport() {

        this.licenceDate = null;
        this.companyId = null;
        this.licenceId = null;
        this.descr = null;
        this.version = null;
        // A fresh passport counts as a demo licence: isDemo returns true until setUserName or init
        // replaces this name.
        this.maxUser = 5;
        this.userName = "DEMO";
        this.expiresDate = null;

    }

    public boolean isDemo() {
        // A null user name gives false, and the comparison is case-sensitive, so "demo" does not
        // count as a demo licence.
        return (
            (userName != null)
            &&
            (
                userName.equals("DEMO")
            ||
                userName.equals("DEVELOPER")
            )
        );
    }


    @Override
    public String toString() {
        // Lists nine fields and leaves out etokenSerial and expiresDate; null fields print as
        // "null" and dates print through Date.toString.
        final StringBuilder result = new StringBuilder();

        result.append("[ ");
        result.append("companyName : = ");
        result.append(getCompanyName());
        result.append("; ");

        result.append("companyId = ");
        result.append(getCompanyId());
        result.append("; ");

        result.append("userName = ");
        result.append(getUserName());
        result.append("; ");

        result.append("maxUser = ");
        result.append(getMaxUser());
        result.append("; ");

        result.append("licenceDate = ");
        result.append(getLicenceDate());
        result.append("; ");

        result.append("expireDate = ");
        result.append(getExpireDate());
        result.append("; ");

        result.append("licenceId = ");
        result.append(getLicenceId());
        result.append("; ");

        result.append("version = ");
        result.append(getVersion());
        result.append("; ");

        result.append("descr = ");
        result.append(getDescr());
        result.append(" ]");

        return result.toString();

    }

    public void setExpireDate(final String s) {

        try {

            // The Date overload stores the parsed value in expireDate, which the next two lines
            // read; a null result fails there with NullPointerException and ends up in the catch.
            setExpireDate(Convert.str2date(s, "yyyy-MM-dd"));
            final GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(this.expireDate.getTime());

            // срок действует до конца дня
            gc.set(Calendar.HOUR_OF_DAY, 23);
            gc.set(Calendar.MINUTE, 59);
            gc.set(Calendar.SECOND, 59);
            // Written back through the Date overload, so expiresDate also gets the end-of-day
            // value.
            setExpireDate(gc.getTime());

        } catch (final Exception ignore) {
            // Any failure in parsing or adjusting makes the licence expire at the current moment
            // instead of keeping the old value.
            setExpireDate(new Date());
        }

    }

    public void setLicenceDate(final String date) {
        // A null string leaves licenceDate unchanged.
        if (date != null) {

            try {

                // The pattern is picked by length: 10 fits "yyyy-MM-dd", 16 adds " HH:mm" and 19
                // adds ":ss". A 16-character value shaped like "yyyy-MM-dd HH:mm" takes the middle
                // branch.
                switch (date.length()) {

                    case 10:
                        this.licenceDate =
                                Convert.str2date(date, "yyyy-MM-dd");
                        break;

                    case 16:
                        this.licenceDate =
                                Convert.str2date(date, "yyyy-MM-dd HH:mm");
                        break;

                    case 19:
                        this.licenceDate =
                                Convert.str2date(date, "yyyy-MM-dd HH:mm:ss");
                        break;


                    // Any other length, an empty string included, gets a fixed fallback date
                    // instead of an error.
                    default:
                        this.licenceDate =
                                Convert.str2date("1961-02-17", "yyyy-MM-dd");
                }

            } catch (final Exception ignore) {
                // If parsing throws, the licence date becomes the current time.
                this.licenceDate = new Date();
            }

        }
    }

    // } END LOGIC PROCESSING

    // { BEGIN ACCESSORS

    public String getEtokenSerial() {
        return this.etokenSerial;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public Date getLicenceDate() {
        return this.licenceDate;
    }

    public String getUserName() {
        return this.userName;
    }

    public Date getExpireDate() {
        return this.expireDate;
    }

    public Date getExpiresDate() {
        return this.expiresDate;
    }

    public void setExpiresDate(final Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public String getExpiresDateAsStr() {
        // Formats expiresDate, not expireDate, down to seconds.
        return Convert.getDateAsStr(getExpiresDate(), "yyyy-MM-dd HH:mm:ss");
    }

    // { BEGIN PROPERTIES ACCESSORS

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getLicenceId() {
        return this.licenceId;
    }

    public void setLicenceId(String licenceId) {
        this.licenceId = licenceId;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEtokenSerial(String etokenSerial) {
        this.etokenSerial = etokenSerial;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLicenceDate(Date licenceDate) {
        this.licenceDate = licenceDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
        // Keeps expiresDate in step, so getExpiresDateAsStr reflects this value.
        this.expiresDate = expireDate;
    }

    public int getMaxUser() {
        return this.maxUser;
    }

    public void setMaxUser(String maxUser) {

        // 5 is passed as the second argument, the same as the constructor default.
        this.maxUser = Convert.getInt(maxUser, 5);
    }

    public void setMaxUser(int maxUser) {
        this.maxUser = maxUser;
    }

    // } END PROPERTIES ACCESSORS
    // } END ACCESSORS


    /**
     * Краткие данные о лицензии
     * @return компания/дата лицензии/номер лицензии/макс. число пользователей
     */
    public String getShortInfo() {

        // Joins company, licence date, licence id and user limit with slashes; a null name or date
        // appears as "null".
        final StringBuilder result = new StringBuilder();

        result.append(getCompanyName());
        result.append('/');
        result.append(getLicenceDate());
        result.append('/');
        result.append(getLicenceId());
        result.append('/');
        result.append(getMaxUser());

        return result.toString();

    }

    public void init(final Passport passport) {

        // A null source leaves this passport untouched.
        if (passport != null) {
            this.etokenSerial = passport.getEtokenSerial();
            this.companyName = passport.getCompanyName();
            this.userName = passport.getUserName();

            // The Date objects are assigned by reference, so this passport and the source share
            // the same mutable Date instances.
            this.expireDate = passport.getExpireDate();
            // Taken from the source's expireDate, not its expiresDate, so after copying both
            // fields hold the same Date.
            this.expiresDate = passport.getExpireDate();
            this.licenceDate = passport.getLicenceDate();

            this.companyId = passport.getCompanyId();
            this.licenceId = passport.getLicenceId();

            this.descr = passport.getDescr();
            this.maxUser = passport.getMaxUser();
            this.version = passport.getVersion();
        }
    }
}
