package org.cyberix.wifi.customer.samples.dashboard.panels;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.tools.IClearName;

/**
 * Панель данных
 */
public abstract class DashboardDataPanel extends Panel implements IClearName {

    /** Ширина контента */
    private static final float CONTENT_WIDTH = 500;
    /** Высота контента */
    private static final float CONTENT_HEIGHT = 200;

    /**
     * Данные для подсказки графика
     */
    protected GraphicHintData hintData;
    /**
     * Заголовок панели
     */
    protected String headerCaption;
    /**
     * Горизонтальный слой для заголовка
     */
    protected HorizontalLayout horizontalLayoutHeader;
    /**
     * Вертикальный слой для добавления компонента с контентом
     */
    protected VerticalLayout panelLayout;

    /**
     * Компонент с контентом
     */
    private Component component;

    /**
     * Конструктор панели
     *
     * @param caption  Заголовок панели
     * @param hintData Данные для подсказки графика
     */
    public DashboardDataPanel(String caption, GraphicHintData hintData) {
        // Only stores the arguments. Content is built later in init(), so a subclass constructor
        // has finished setting its own fields before createPanelContent() is called.
        this.hintData = hintData;
        this.headerCaption = caption;
    }

    /**
     * Метод для задания наполнения панели.
     */
    public void init() {
        // Call once after construction and before rewrite() or getLayoutHeader(). With hint data
        // the header and help popup are built here and the content keeps its own size. Without
        // hint data the content is fixed at 500 x 200 px and the panel caption comes from the
        // subclass.
        component = createPanelContent();
        if (hintData != null) {
            //Горизонтальный слой для добавленя в него лэйбла, хранящего клайм и всплывающего окна с подсказкой
            horizontalLayoutHeader = new HorizontalLayout();
            // Reuses the panel caption style so the hand-built header looks like a normal panel
            // caption.
            horizontalLayoutHeader.setStyleName("v-panel-caption", true);
            horizontalLayoutHeader.setWidth("100%");
            //Клайм данных
            Label headLabel = new Label(headerCaption);
            horizontalLayoutHeader.addComponent(headLabel);
            horizontalLayoutHeader.setComponentAlignment(headLabel, Alignment.MIDDLE_LEFT);
            //Вертикальный слой для добавления в него лэйбла с заголовком, соответственно заголовка и лэйбла с данными
            VerticalLayout popupLayout = new VerticalLayout();
            //Всплывающее окно с подсказкой
            Label headHelpLabel;
            //Заголовок подсказки задается отлельно
            headHelpLabel = new Label(FontAwesome.LINE_CHART.getHtml() + " " + hintData.getTopHeaderCaption(),
                    ContentMode.HTML);
            headHelpLabel.setStyleName("help-head-label");
            //Верхнее подсказывающее сообщение
            Label topHelpLabel = new Label(hintData.getTopMainText());
            topHelpLabel.setWidth("100%");
            topHelpLabel.setStyleName("top-help-label", true);
            popupLayout.addComponents(headHelpLabel, topHelpLabel);
            //Основное подсказывающее сообщение, если есть
            if (hintData.getMainText() != null) {
                Label helpLabel = new Label(hintData.getMainText(), ContentMode.HTML);
                helpLabel.setWidth("500px");
                popupLayout.addComponents(helpLabel);
            }
            popupLayout.setStyleName("help-popup", true);
            popupLayout.setWidth("500px");
            //Само всплывающее окно
            PopupView popup = new PopupView(FontAwesome.QUESTION_CIRCLE.getHtml(), popupLayout);
            popup.addStyleName("header-help-icon");

            //Против лэйбла с клаймом
            horizontalLayoutHeader.addComponent(popup);
            horizontalLayoutHeader.setComponentAlignment(popup, Alignment.MIDDLE_RIGHT);
            //Распределение свободного места между лэйблами
            horizontalLayoutHeader.setExpandRatio(popup, 1);
            horizontalLayoutHeader.setExpandRatio(headLabel, 10);
            panelLayout = new VerticalLayout();
            panelLayout.setWidth("100%");
            panelLayout.addComponent(horizontalLayoutHeader);
            panelLayout.addComponent(component);
            this.setContent(panelLayout);
        } else {
            component.setWidth(CONTENT_WIDTH, Sizeable.Unit.PIXELS);
            component.setHeight(CONTENT_HEIGHT, Sizeable.Unit.PIXELS);
            this.setContent(component);
        }
    }

    /**
     * Создать компонент с данными для размещения на панели
     *
     * @return Компонент
     */
    protected abstract Component createPanelContent();

    @Override
    public String getClearName() {
        return headerCaption;
    }

    /**
     * Геттер для получения слоя заголовка с заданными настройками для последующих изменений его выравнивания
     *
     * @return Слой заголовка панели
     */
    public HorizontalLayout getLayoutHeader() {
        // Null unless init() has run with hint data.
        return horizontalLayoutHeader;
    }

    /**
     * Обновить данные на лэйаутах
     */
    public abstract void rewrite();
}
