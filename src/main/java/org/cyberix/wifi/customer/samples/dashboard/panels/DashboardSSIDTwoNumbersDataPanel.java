package org.cyberix.wifi.customer.samples.dashboard.panels;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.ui.Label;

/**
 * Панель для данных с двумя числами и описаниями к ним
 */
public abstract class DashboardSSIDTwoNumbersDataPanel extends DashboardSSIDDataPanel {

    /**
     * Поле для первого отображения
     */
    private Label firstLabel;

    /**
     * Поле для второго отображения
     */
    private Label secondLabel;

    /**
     * Текст первого поля
     */
    private String firstText = "n/a";

    /**
     * Текст второго поля
     */
    private String secondText = "n/a";

    /**
     * Название стиля для выравнивания по центру
     */
    private static final String VALO_LABEL_ALIGN_CENTER = "align-center";

    /**
     * Конструктор для создания общей панели вывода двух чисел желаемыми отображениями
     *
     * @param ssid идентификатор гостевой или облачной сети
     * @param caption заголовок панели
     */
    public DashboardSSIDTwoNumbersDataPanel(String ssid, String domain, String caption) {
        // Always passes null hint data, so these panels take their caption from
        // DashboardSSIDDataPanel and get fixed 500 x 200 px content.
        super(ssid, domain, caption, null);
    }

    /**
     * Создать общий компонент, состоящий из 4-х лэйблов для панели
     *
     * @return результирующий компонент
     */
    @Override
    protected Component createPanelContent() {
        // Two columns by two rows: the numbers go in row 0 and their descriptions in row 1 of the
        // same column. Bottom and top alignment pull each number toward its description.
        GridLayout result = new GridLayout(2,2);
        // Shows "0" until the first rewrite(), although the stored text defaults to "n/a".
        firstLabel = new Label("0");
        // The plain setStyleName replaces all styles, so it must come before the additive calls
        // with true.
        firstLabel.setStyleName("dashhuge");
        firstLabel.setStyleName(VALO_LABEL_ALIGN_CENTER, true);

        secondLabel = new Label("0");
        secondLabel.setStyleName("dashhuge");
        secondLabel.setStyleName("colored", true);
        secondLabel.setStyleName(VALO_LABEL_ALIGN_CENTER, true);

        // Descriptions are read here, during init(), so an override must be able to answer at that
        // point.
        Label totalCaption = new Label(getFirstNumberDescription());
        totalCaption.setStyleName(VALO_LABEL_ALIGN_CENTER, true);
        Label newCaption = new Label(getSecondNumberDescription());
        newCaption.setStyleName(VALO_LABEL_ALIGN_CENTER, true);

        result.addComponent(firstLabel, 0, 0);
        result.setComponentAlignment(firstLabel, Alignment.BOTTOM_CENTER);
        result.addComponent(secondLabel, 1, 0);
        result.setComponentAlignment(secondLabel, Alignment.BOTTOM_CENTER);
        result.addComponent(totalCaption, 0, 1);
        result.setComponentAlignment(totalCaption, Alignment.TOP_CENTER);
        result.addComponent(newCaption, 1, 1);
        result.setComponentAlignment(newCaption, Alignment.TOP_CENTER);
        result.setMargin(true);
        return result;
    }

    /**
     * Установить текст первого значения
     *
     * @param firstText текст первого значения для данных
     */
    public void setFirstText(String firstText) {
        // Only stores the text; the label changes when rewrite() runs.
        this.firstText = firstText;
    }

    /**
     * Установить текст второго значения
     *
     * @param secondText текст второго значения для данных
     */
    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /**
     * Перезаписать значения в полях лэйблов
     */
    @Override
    public void rewrite() {
        // Requires init() to have run, because the labels are created in createPanelContent().
        firstLabel.setValue(firstText);
        secondLabel.setValue(secondText);
    }

    /**
     * Получить описание для первого поля.
     *
     * Позволяет локализовать описание и переопределить
     *
     * @return описание первых данных
     */
    protected abstract String getFirstNumberDescription();

    /**
     * Получить описание для второго поля.
     *
     * Позволяет локализовать описание и переопределить
     *
     * @return описание вторых данных
     */
    protected abstract String getSecondNumberDescription();

}
