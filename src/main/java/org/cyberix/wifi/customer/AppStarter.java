/*
 * Spring Boot entry point. It enables servlet component scanning, so @WebServlet classes such as
 * CookiesServlet are registered, along with scheduling, Vaadin and binding of
 * TemplatedSmsConfiguration properties. main adds SpringApplicationClosedListener before run, so
 * the listener receives the context's application events.
 */
package org.cyberix.wifi.customer;

import com.vaadin.spring.annotation.EnableVaadin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@ServletComponentScan
@EnableScheduling
@EnableVaadin
@EnableConfigurationProperties(value = TemplatedSmsConfiguration.class)
public class AppStarter {
    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(AppStarter.class);
        springApplication.addListeners(new ApplicationListener[]{new SpringApplicationClosedListener()});
        springApplication.run(args);
    }
}
