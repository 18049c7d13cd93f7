package org.cyberix.wifi.customer.email;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.settings.Setting;

/**
 * Класс - helper для отправки почтовых уведомлений через NGW.
 */
public abstract class Notification {
    /**
     * Извлечение атрибутов администратора
     *
     * @param userName имя администратора
     * @return список атрибутов администратора
     **/
    public static List<NbiAttr> getAuthUserAttributesByName(String userName) throws CyberixException
    {
        // запрос к DataService за информацией об администраторе
        NbiAuthUserResponse userResponse = DataService.systemAction(() -> App.getInstance().getServiceNbiPort().getAuthUser(userName));
        DataService.checkResponse(userResponse, "Failed to get administrator info: " + userName);

        List<NbiAttr> nbiAttrList = new ArrayList<>();

        // A null response yields an empty list rather than failing at this point.
        if (userResponse != null) {
            NbiAuthUser authUser = userResponse.getResponse();
            nbiAttrList.addAll(authUser.getCommon().getAttr());
        }

        return nbiAttrList;
    }

    /**
     * Заполнение шаблона письма данными пользователя.
     * <p>
     * Заменяются:
     * <ul>
     * <li>%ИО%</li>
     * <li>%Фамилия%</li>
     * <li>%SSID%</li>
     * <li>%login%</li>
     * <li>%password%</li>
     * <li>%t_plan%</li>
     * <li>%start%</li>
     * <li>%stop%</li>
     * </ul>
     *
     * @param user данные пользователя.
     * @param templateKey ключ настройки с шаблоном
     * @param isPwdIncluded необходимо ли писать в письме пароль пользователя
     * @return письмо.
     */
    public static String fillTemplate(User user, Setting templateKey, boolean isPwdIncluded) {
        // Извлекаем шаблон сообщения из настроек
        String msg = App.getInstance().getSettings().get(templateKey);

        // A null value, for example a missing family name, leaves its placeholder in the text.
        Map<String, String> map = new HashMap<>();
        map.put("%ИО%", user.getOpName());
        map.put("%Фамилия%", user.getFamily());
        map.put("%SSID%", user.getSsid());
        map.put("%login%", user.getName());
        // When the password is not included, the placeholder gets a fixed mask, so the real
        // password never enters the text.
        map.put("%password%", (isPwdIncluded ? user.getPwd() : "##########"));
        map.put("%t_plan%", user.getTariff());
        map.put("%start%", Convert.getDateAsStr(user.getStart(), "dd.MM.yyyy HH:mm"));
        map.put("%stop%", Convert.getDateAsStr(user.getEnd(), "dd.MM.yyyy HH:mm"));
        return fillTemplate(msg, map);
    }

    /**
     * Заполнение шаблона письма данными пользователя.
     * <p>
     * Заменяются:
     * <ul>
     * <li>%email%</li>
     * <li>%phone%</li>
     * </ul>
     *
     * @param user данные пользователя.
     * @param template шаблон письма
     * @return письмо.
     */
    public static String fillB2BTemplate(UserInfo user, String template) {
        Map<String, String> map = new HashMap<>();
        map.put("%email%", user.getEmail());
        map.put("%phone%", user.getPhone());
        return fillTemplateEmptyLines(template, map);
    }

    /**
     * Заполнение шаблона письма текущим временем и временем через час.
     * <p>
     * Заменяются:
     * <ul>
     * <li>%datetime1%</li>
     * <li>%datetime2%</li>
     * </ul>
     *
     * @param templateKey ключ настройки с шаблоном
     * @return письмо.
     */
    public static String fillB2BTemplatePre(Setting templateKey) {
        // Извлекаем шаблон сообщения из настроек
        String msg = App.getInstance().getSettings().get(templateKey);

        Map<String, String> map = new HashMap<>();
        // Both times come from one Calendar instance. Adding one hour rolls over the date, so
        // 23:30 gives 00:30 of the next day.
        Calendar calendar = Calendar.getInstance();
        map.put("%datetime1%", Convert.getDateAsStr(calendar.getTime(), "dd.MM.yyyy HH:mm"));
        calendar.add(Calendar.HOUR, 1);
        map.put("%datetime2%", Convert.getDateAsStr(calendar.getTime(), "dd.MM.yyyy HH:mm"));
        return fillTemplateEmptyLines(msg, map);
    }

    /**
     * Заполнение шаблона письма.
     * <p>
     * Обрабатывает опциональные блоки [...] и заменяет все строки с "%KEY%" на значение из карты.
     * Пустые строки сохраняются.
     * <p>
     * Если значение для ключа отсутствует, значит ключ не будет заменен.
     *
     * @param template - шаблон строка
     * @param replaceMap - ключ - замена
     * @return заполненный шаблон
     */
    public static String fillTemplateEmptyLines(String template, Map<String, String> replaceMap) {
        // Unlike fillTemplate, blank lines are kept and a null template returns null.
        template = processTemplateOptionalValues(template, replaceMap);
        if (template != null) {
            for (Map.Entry<String, String> e : replaceMap.entrySet()) {
                // Empty-string values are still substituted here, even though they count as
                // missing inside optional blocks.
                if (e.getValue() != null) {
                    template = template.replace(e.getKey(), e.getValue());
                }
            }
        }
        return template;
    }

                                                                            /** Удаление пустых строк. */
    private static final Pattern EMPTY_STRINGS_REGEX = Pattern.compile("(?m)(^\\n)|(^\\r\\n)");

    /**
     * Заполнение шаблона письма.
     * <p>
     * Заменяет все строки с "%KEY%" на значение из карты.
     * Удаляет пустые строки.
     * <p>
     * Если значение для ключа отсутствует, значит ключ не будет заменен.
     *
     * @param template шаблон строка
     * @param replaceMap ключ - замена
     * @return заполненный шаблон или пустая строка, если шаблона нет
     */
    public static String fillTemplate(String template, Map<String, String> replaceMap) {
        // Example with %a%="X", %b%=null, %c%="Z": "[Hi %a%, ]%b% and %c%" becomes "Hi X, %b% and
        // %c%" after the block and first passes, then "Hi X, %b% and Z" after this loop.
        template = processTemplateOptionalValues(template, replaceMap);

        if (template != null) {
            for (Map.Entry<String, String> e : replaceMap.entrySet()) {
                String value = e.getValue();
                String key   = e.getKey();
                // если значения для ключа отсутствует, значит ключ не будет заменен на значение
                if (value != null) {
                    template = template.replace(key, value);

                } else {
                    // Null-valued keys stay in the text as literal placeholders.
                    Log.L.debug(() -> "Value for template is null for key: " + key);
                }
            }
            // Removes empty lines, LF or CRLF, so "a\n\nb" becomes "a\nb". Lines holding only
            // spaces are kept.
            return EMPTY_STRINGS_REGEX.matcher(template).replaceAll("");
        }
        // A null template gives an empty string, never null.
        return "";
    }

    /** Регулярная фигация для поиска блоков [...]. */
    private static final Pattern ATOMIC_BLOCK_PATTERN   = Pattern.compile("(\\[[^\\[\\]]*])");

    /** Регулярная фигация для поиска вида %...%. */
    private static final Pattern SUBSTITUTION_PATTERN   = Pattern.compile("(%[^%\\[\\]]*%)");

    /** Символ начала группы */
    private static final String  START_GROUP_CHARACTER  = "[";

    /** Символ подстановки */
    private static final String  SUBSTITUTION_CHARACTER = "%";

    /**
     * <p>
     *      Обработка опциональных блоков шаблона вида [...]. Блок без подстановок заменяется своим
     *      содержимым. Блок с подстановками вида %...% заменяется содержимым с подставленными
     *      значениями, если для всех его подстановок есть непустые значения, иначе удаляется.
     *      Затем в оставшемся тексте подставляются значения до первой подстановки без значения.
     * </p><p>
     *      Например, шаблон
     *      <code>
     *          Времена в дне в которые начинается период посещения сайта [с %datetime1% ]по %datetime2%
     *      </code>
     *      при пустом значении для %datetime1% даёт
     *      <code>
     *         Времена в дне в которые начинается период посещения сайта по ...
     *      </code>
     *      а при заданных значениях обоих ключей блок раскрывается с подставленными значениями.
     * </p>
     *
     * @param template - шаблон строка
     * @param replaceMap - ключ - замена
     * @return заполненный шаблон или null, если шаблона нет
     */
    private static String processTemplateOptionalValues(String template, Map<String, String> replaceMap) {
        if (template == null) {
            return null;
        }
        String result = template;

        // раскрываем опциональные блоки, пока они есть
        while (result.contains(START_GROUP_CHARACTER)) {
            // appendReplacement and appendTail work on a StringBuffer here. Each pass rebuilds the
            // whole text.
            StringBuffer resultBuffer = new StringBuffer();
            Matcher groupMatcher = ATOMIC_BLOCK_PATTERN.matcher(result);
            boolean groupFound = false;
            // Blocks contain no inner brackets, so nested blocks unwrap from the inside out over
            // successive passes.
            while (groupMatcher.find()) {
                groupFound = true;

                // придём в это место если нашли опциональный блог, в котором возможно есть подстановочные значения
                String group = groupMatcher.group();
                // A block with a lone % has no complete placeholder, so it counts as unfilled and
                // is removed.
                if (group.contains(SUBSTITUTION_CHARACTER)) {
                    StringBuffer buffer = new StringBuffer();

                    boolean groupIsFullFilled = processSubstituteValues(group, replaceMap, buffer);

                    // если группа целиком заполнена, т.е. если все значения в подгруппе подходят
                    if (groupIsFullFilled) {
                        // Strips the outer brackets from the block after substitution.
                        String substring = buffer.substring(1, buffer.length() - 1);
                        // quoteReplacement keeps $ and \ in substituted values literal.
                        groupMatcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(substring));
                    } else {
                        groupMatcher.appendReplacement(resultBuffer, "");
                    }

                } else {
                    // придём в это место если нашли группу где нет подстановочных значений для подстановки необходимо
                    // просто убрать символ группы из шаблона
                    String substring = group.substring(1, group.length() - 1);
                    groupMatcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(substring));
                    // Only this one plain block is unwrapped in this pass. appendTail copies the
                    // rest, and the outer loop handles it next time.
                    break;
                }

            }

            // незакрытая скобка: блоков для обработки больше нет
            if (!groupFound) {
                // Without this break a stray "[" would keep the outer loop running forever, since
                // the text would still contain "[".
                break;
            }

            groupMatcher.appendTail(resultBuffer);
            result = resultBuffer.toString();
        }

        StringBuffer buffer = new StringBuffer();
                     // The fill flag is ignored at top level: filling stops at the first missing
                     // value and the rest is copied as is.
                     processSubstituteValues(result, replaceMap, buffer);
        return                  buffer.toString();
    }

    /**
     * <p>
     * Функция заменяет в строке <b>шаблоны</b> вида %...% найденные в строке на значения из {@code replaceMap}. Результат пишет
     * в {@code buffer}. Замена прекращается на первом шаблоне без значения.
     * </p>
     *
     * @return true, если шаблоны найдены и все заменены непустыми значениями
     */
    private static boolean processSubstituteValues(String template, Map<String, String> replaceMap, StringBuffer buffer) {
        // Placeholders cannot contain %, [ or ].
        Matcher substitutionMatcher = SUBSTITUTION_PATTERN.matcher(template);

        // удалось ли развернуть все значения в подгруппе без дыр по null
        boolean groupIsFullFilled = false;
        while (substitutionMatcher.find()) {
            // придём в этом месте мы если нашли опциональную группу, в которой необходимо заменить подстановочные
            // значения
            String substitution = substitutionMatcher.group();
            String value        =      replaceMap.get(substitution);

            // если для одного из значений в опциональной группе будет null, то у нас не будет результата
            if (Strings.isNullOrEmpty(value)) {
                groupIsFullFilled = false;
                break;
            } else {
                substitutionMatcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
                groupIsFullFilled = true;
            }
        }
        substitutionMatcher.appendTail(buffer);
        // Also false when the text has no placeholder at all.
        return groupIsFullFilled;
    }
}
