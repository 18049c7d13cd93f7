/*
 * Loads localized messages into Msg from XML property files in the data root's msg directory whose
 * names contain _lang_xx_YY. It falls back to the bundled en_US and ru_RU resources when the
 * directory is missing, not a directory, holds no matching files, or yields no loaded file.
 * loadLanguage runs loadLang in its normal mode and only logs failures. In that mode, files for
 * locales not already registered in Msg are skipped. switchLanguage sets Msg's current locale and
 * uses the default locale for unknown keys.
 */
package org.cyberix.wifi.customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.tools.FileTools;
import org.cyberix.wifi.customer.tools.RegexpFileFilter;

/** Language support. */
public final class Language {

    /** Messages directory name. */
    private static final String MSG_DIR = "msg";

    /** Language. */
    private Language() { }

    /**
     * Bundled fallback files. Their locale key is the five characters after "msg/system_lang_",
     * for example "en_US".
     */
    private static final String[] PATH_TO_DEFAULT_LANG_RESOURCES = {
        MSG_DIR + "/" + "system_lang_en_US.xml",
        MSG_DIR + "/" + "system_lang_ru_RU.xml"
    };

    /**
     * Loading language.
     */
    public static void loadLanguage() {
        // Any exception, including the CyberixException for an unreadable directory, is logged
        // here and not propagated.
        try {
            loadLang(new File(App.getInstance().getDataRoot(), MSG_DIR),
                false);
        } catch (Exception e) {
            Log.LANGUAGE.error("Failed to load LANGUAGE", e);
        }
    }

    /**
     * Change current language to specified.
     *
     * @param language Language.
     */
    public static void switchLanguage(String language) {

        // An unknown key such as "xx" silently selects Msg's default locale instead of failing.
        Locale locale = Msg.hasLocale(language)
            ? Msg.getLocale(language)
            : Msg.getDefault();
        Msg.setCurrent(locale);
        Log.LANGUAGE.info("Current locale changed to '%s'", locale);

    }

    /**
     * Load language from files at specified directory.
     * @param langDir directory
     * @param loadSystemLocalesOnly only add system locales, without loading their messages
     * @throws CyberixException if the directory can't be listed
     */
    private static void loadLang(File langDir, boolean loadSystemLocalesOnly)
        throws CyberixException {

        List<File> files = new ArrayList<>();
        int loadedLangCount = 0;

        // The core pattern matches text such as "_lang_ru_RU.". The file filter wraps it in "^.*"
        // and "xml$", so a name like "app_lang_ru_RU.xml" is listed.
        final String regExpPatOnly = "_lang_[a-z]{2}_[A-Z]{2}[.]";
        Pattern pat = Pattern.compile(regExpPatOnly);
        boolean isNeedToLoadResources = false;
        Log.LANGUAGE.debug("Load LANGUAGE directory '%s' (loadSystemLocalesOnly=%b)",
            langDir, loadSystemLocalesOnly);
        if (langDir.exists()) {
            // Exist
            if (langDir.isDirectory()) {
                // Is dir
                File[] listedFiles = langDir.listFiles(new RegexpFileFilter("^.*" + regExpPatOnly + "xml$"));
                // listFiles returns null when the directory cannot be read. This throws with code
                // 301, which leaves loadLang before the fallback runs.
                if (listedFiles == null) {
                    throw new CyberixException(
                        301,
                        "Failed to read directory " + langDir);
                }
                files = Arrays.asList(listedFiles);
                if (files.size() == 0) {
                    isNeedToLoadResources = true;
                    Log.LANGUAGE.error("No valid files at '%s'!", langDir);
                }
            } else {
                // Not dir
                isNeedToLoadResources = true;
                Log.LANGUAGE.error("Lang dir is'not directory : %s", langDir);
            }
        } else {
            // Not exist
            isNeedToLoadResources = true;
            Log.LANGUAGE.error("Lang dir is none exist : %s", langDir);
        }

        // Interes by files inside
        for (File f : files) {
            final String fileName = f.getName();
            Log.LANGUAGE.info("Load FILE '%s'", fileName);
            Matcher mat = pat.matcher(fileName);
            if (mat.find()) {
                String matchValue = mat.group();
                final String langPrefix = "_lang_";
                final int istart = langPrefix.length();
                // The five characters after "_lang_" form the key: "_lang_ru_RU." gives "ru_RU".
                String langKey = matchValue.substring(istart,
                    istart + 5);
                Log.LANGUAGE.debug("Locale key '%s'", langKey);
                // In normal mode an unregistered locale is logged and its file skipped. Only with
                // loadSystemLocalesOnly=true is the locale added to Msg.
                if (!Msg.hasLocale(langKey)) {
                    try {
                        if (!loadSystemLocalesOnly) {
                            Log.LANGUAGE.error(
                                "Directory '%s' contains Locale '%s', but its not system-init mode. Ignore this Locale.",
                                langDir, langKey);
                            continue;
                        }
                        Msg.addLocale(langKey);
                    } catch (Exception exc) {
                        Log.LANGUAGE.error("Error on Locale '%s' add: %s",
                            langKey, exc.getMessage());
                        continue;
                    }
                }
                // Если надо только системные - то уже все грузиться
                if (!loadSystemLocalesOnly) {
                    Locale locale = Msg.getLocale(langKey);
                    if (locale != null) {
                        try {
                            Properties prop = FileTools.loadProperties(f);
                            Msg.add(locale, prop);
                            // Counts files actually loaded. If every file fails or is skipped the
                            // count stays 0, and the bundled resources are loaded below.
                            loadedLangCount =
                                loadedLangCount + 1;
                        } catch (Exception exc) {
                            Log.LANGUAGE.error("Failed with loading '%s' FILE",
                                f.toString());
                            continue;
                        }
                    } else {
                        Log.LANGUAGE.error("Can't get locale by key '%s'",
                            langKey);
                    }
                }
            } else {
                Log.LANGUAGE.error("Can't match '%s' with '%s'", fileName,
                    regExpPatOnly);
            }
        }

        // The fallback runs when the directory was unusable or nothing loaded. Its messages are
        // merged into Msg alongside anything already added.
        if (isNeedToLoadResources || loadedLangCount == 0) {
            ClassLoader classLoader =
                App.getInstance().getClass().getClassLoader();
            Log.LANGUAGE.info("Loading lang files from resources");
            for (String path : PATH_TO_DEFAULT_LANG_RESOURCES) {
                // Each resource is copied to a temp file because FileTools.loadProperties takes a
                // File. The temp file is deleted on JVM exit. Any failure, including a missing
                // resource, is logged, and the next path is tried.
                try (InputStream in = classLoader.getResourceAsStream(path)) {
                    File tempFile = File
                        .createTempFile("temp", ".xml");
                    tempFile.deleteOnExit();
                    try (FileOutputStream out =
                        new FileOutputStream(tempFile)) {
                        IOUtils.copy(in, out);
                    }
                    Log.LANGUAGE.debug("temp FILE '%s' exist", tempFile);
                    final String langPrefix =
                        MSG_DIR + "/" + "system_lang_";
                    final int istart = langPrefix.length();
                    // "msg/system_lang_" is 16 characters, so characters 16 to 21 of
                    // "msg/system_lang_en_US.xml" give "en_US".
                    String langKey = path.substring(istart,
                        istart + 5);
                    Log.LANGUAGE.debug("Locale key '%s'", langKey);
                    // Unlike the system-mode directory path, this never registers a locale: a
                    // resource is loaded only if Msg already knows its key.
                    Locale locale = Msg.getLocale(langKey);
                    if (locale != null) {
                        Properties prop = FileTools.loadProperties(tempFile);
                        Msg.add(locale, prop);
                        Log.LANGUAGE.info("Loaded lang FILE with key '%s'",
                            langKey);
                    } else {
                        Log.LANGUAGE.error("Can't get locale by key '%s'",
                            langKey);
                    }
                } catch (Exception e) {
                    Log.LANGUAGE.error(e.getMessage());
                }
            }
        }
    }
}
