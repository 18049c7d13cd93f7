package org.cyberix.wifi.customer.samples.authentication;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.server.UserError;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Image;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Logger;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Компонент для работы с капчей
 */
public class CaptchaComponent extends CustomComponent {

    public final static Logger LOGGER = Log.FILE;

    private final Image captchaImage;
    private final TextField input;
    private final VerticalLayout root;
    private String generatedText;
    private final DefaultKaptcha producer;

    /**
     * Static, so the limit is shared by every instance.
     */
    private static int maxAttempts = 3;  // Максимум 3 попытки

    /**
     * Per-instance counter. Nothing in this class resets it.
     */
    private int currentAttempts = 0; // Счетчик попыток

    /**
     * Базовый конструктор
     * Создает и добавляет на компонент стандартное представление капчи
     */
    public CaptchaComponent() {
        super();

        this.addStyleName("captcha-cmp");

        captchaImage = new Image(Msg.getMessage("login.captcha.caption")); // Изображение капчи
        // The image stream is only produced when the browser requests the resource. By then the
        // constructor has finished, so producer and generatedText are set even though they are
        // assigned below.
        captchaImage.setSource(createStreamResource()); // Установка ресурса
        captchaImage.markAsDirty(); // Принудительное обновление ресурса

        input = new TextField(); // Текстовое поле

        input.setId("captcha-input");

        // Добавление компонентов
        root = new VerticalLayout();
        root.addComponents(
                captchaImage,
                input
        );

        // An empty Properties gives Kaptcha's default settings, including the image width reused
        // for the input field.
        Properties props = new Properties();
        producer = new DefaultKaptcha();

        Config config = new Config(props);
        producer.setConfig(config);
        generatedText = producer.createText();  // Генерация текста для капчи и его сохранение

        // Настройка ширины текстового поля
        input.setWidth(config.getWidth(), Sizeable.Unit.PIXELS);

        setCompositionRoot(root);  //Добавляем root как корень компонента
    }

    /**
     * Метод для постоянного создания нового ресурса под каптчу, основываясь на текущей дате и времени
     *
     * @return stream
     * */
    private StreamResource createStreamResource() {
        // A millisecond timestamp gives each new resource a distinct name, so the browser fetches
        // a fresh image instead of showing the previous one.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filename = "captcha-"+df.format(new Date())+".png";

        // The intersection cast makes the lambda Serializable, which is needed because Vaadin
        // serializes components with the session. If PNG encoding fails, the stack trace is
        // printed and the stream is null.
        StreamResource.StreamSource imageSource = (StreamResource.StreamSource & Serializable) () -> {
            BufferedImage bi = createKaptchaImage();
            ByteArrayOutputStream bos;
            try {
                bos = new ByteArrayOutputStream();
                ImageIO.write(bi, "png", bos);
                return new ByteArrayInputStream(bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        };
        StreamResource stream = new StreamResource(imageSource, filename);
        // A cache time of 0 keeps the browser from caching the image.
        stream.setCacheTime(0);
        return stream;
    }

    /**
     * Метод для создания изображения
     * */
    private BufferedImage createKaptchaImage() {
        producer.createImage(generatedText);
        return producer.createImage(generatedText);
    }

    /**
     * Метод осуществляет проверку, что значение в поле совпадает с текстом от созданной картинки
     * @return ответ, совпали или нет значения
     * */
    public boolean isValidInput() {
        // Exact, case-sensitive match. Empty or null input never matches.
        return generatedText.equals(input.getValue());
    }

    /**
     * Метод осуществляет проверку, что поле ввода пустое
     * @return ответ, пустое ли значение
     */
    public boolean isEmptyInput() {
        return input.getValue() == null || input.getValue().isEmpty();
    }

    /**
     * Метод показывает ошибку неверного ввода на поле
     */
    public void showError() {
        // Ошибка если пользователь сделал неверную запись
        input.setComponentError(new UserError(Msg.getMessage("login.captcha.wrongInput")));
    }

    /**
     * Метод необходим для удаления любых предыдущих ошибок
     */
    public void clearError() {
        // Удаление предыдущих ошибок
        input.setComponentError(null);
        input.markAsDirty();
    }

    /**
     * Метод, который увеличивает счетчик попыток на 1
     */
    public void incrementAttempts() {
        currentAttempts++;
    }

    /**
     * Метод который осуществляет сравнение числа использования попыток с доступным размером доступных попыток
     * @return возвращает результат проверки
     */
    public boolean isAttemptsLeft() {
        return currentAttempts > maxAttempts;
    }

    /**
     * Метод показывающий капчу пользователю
     * */
    public void show(){
        this.setVisible(true); //open
    }

    /**
     * Метод скрывающий капчу от пользователя
     * */
    public void hide(){
        this.setVisible(false); //close
    }

    /**
     * Метод который осуществляет проверку, что капча показана пользователю
     * */
    public boolean isShowed(){
        return this.isVisible();
    }

    /**
     * Метод для обновления стороны отображения капчи, путём создания нового текста для картинки, а также редактирования
     * ресурса
     * */
    public void update() {
        // Генерация новой капчи
        generatedText = producer.createText();  // Генерация нового текста для капчи
        // After this line the previous text is no longer accepted.
        captchaImage.setSource(createStreamResource()); // Установка нового ресурса
        captchaImage.markAsDirty(); // Принудительное обновление
        // Clears the old answer so it is not submitted against the new image.
        input.clear();
    }

    /**
     * Метод обработки неверной попытки ввода
     * */
    public void handleWrongAttempt() {
        incrementAttempts();
        // This is true only once currentAttempts exceeds maxAttempts. With 3, the captcha first
        // appears on the fourth wrong attempt, and later attempts refresh it while it is shown.
        if (isAttemptsLeft()) {
            if (this.isShowed()) {
                update();
            } else {
                show();
            }
        }
    }

    /**
     * A hidden captcha always passes. A shown, wrong one sets an error, counts an attempt and
     * returns false. A correct entry clears the error but neither hides the captcha nor resets the
     * counter.
     */
    public boolean validate(){
        if (isShowed()) { // Если капча показана
            if (!isValidInput()) { // То проверяем правильность

                showError();

                // Counts directly, without handleWrongAttempt's show or refresh logic.
                incrementAttempts();

                // An empty submission keeps the same image and text, and still counts as an
                // attempt.
                if(!isEmptyInput()){
                    update();
                }

                return false;
            }
            else {
                clearError();

            }
        }
        return true;
    }
}
