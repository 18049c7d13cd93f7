/*
 * Builds the certificate subject for a user: the validity period is always set, and the six
 * subject fields are copied only together, when every one of them has text.
 */
package org.cyberix.wifi.customer.samples.users;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.tls.xsd.CertificateSubjectInfo;
import org.cyberix.wifi.customer.samples.data.User;

public class UserCertificateUtil {

    /**
     * Возвращает данные сертификата из пользователя и срок его валидности
     *
     * @param user информация о пользователе
     * @param validityPeriod срок валидности сертификата
     * @return данные сертификата пользователя
     */
    public static CertificateSubjectInfo getCertificateData(User user, Integer validityPeriod) {
        // Either argument being null yields null rather than an empty subject, so callers must
        // check the result.
        if (user == null || validityPeriod == null) {
            return null;
        }
        
        // Данные юзера
        CertificateSubjectInfo subjectInfo = new CertificateSubjectInfo();
        subjectInfo.setPeriod(validityPeriod);
        // isAnyBlank counts null, empty and whitespace-only strings as blank, so one blank field
        // means none are copied and only the period is set.
        if (!StringUtils.isAnyBlank(
            user.getOrganization(), 
            user.getDivision(), 
            user.getEmail(), 
            user.getCountry(), 
            user.getState(), 
            user.getLocation()
        )) {
            subjectInfo.setEmail(user.getEmail());
            subjectInfo.setOrganization(user.getOrganization());
            subjectInfo.setOrganizationUnit(user.getDivision());
            subjectInfo.setCountry(user.getCountry());
            subjectInfo.setState(user.getState());
            subjectInfo.setLocation(user.getLocation());
        }
        
        return subjectInfo;
    }
}
