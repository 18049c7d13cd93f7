package org.cyberix.wifi.customer.widget.cron;

import com.cronutils.builder.CronBuilder;
import com.cronutils.model.Cron;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.field.expression.FieldExpressionFactory;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.HorizontalLayout;

import javax.annotation.Nonnull;

import org.cyberix.wifi.customer.tools.DisplayableException;
import org.vaadin.viritin.fields.IntegerField;

/**
 * Режим редактирования cron-выражения.
 */
public interface CronMode {

	/**
	 * Спецификация cron в формате Quartz.
	 */
	CronDefinition CRON_DEF = CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ);

	/**
	 * Проверка, применим ли данный режим для cron-выражения.
	 * 
	 * @param cron cron-выражение
	 * @return true, если применим
	 */
	boolean cronMatches(Cron cron);

	/**
	 * Активирует данный режим, применяя cron-выражение к UI.
	 * 
	 * @param cron cron-выражение
	 */
	void setCron(Cron cron);

	/**
	 * Вызывается у уже активированного режима для получения cron-выражения из UI.
	 * 
	 * @return cron из UI
	 * @throws DisplayableException если введены некорректные данные
	 */
	@Nonnull
	Cron getCron() throws DisplayableException;

	/**
	 * Инициализация UI.
	 * 
	 * @return элемент UI
	 */
	Component initUI();

	/**
	 * Получение UI.
	 * 
	 * @return UI
	 */
	Component getUIComponent();

	/**
	 * Построитель cron с базовым правилом, выполняющимся ежедневно в 00:00:00.
	 * 
	 * @return cron builder
	 */
	static CronBuilder builder() {
		// Quartz has seven fields and needs "?" in one of day-of-month and day-of-week. The base
		// is "0 0 0 ? * * *", and modes override the fields they edit.
		return CronBuilder.cron(CRON_DEF)
				.withSecond(FieldExpressionFactory.on(0))
				.withMinute(FieldExpressionFactory.on(0))
				.withHour(FieldExpressionFactory.on(0))
				.withDoM(FieldExpressionFactory.questionMark())
				.withMonth(FieldExpressionFactory.always())
				.withDoW(FieldExpressionFactory.always())
				.withYear(FieldExpressionFactory.always());
	}

	/**
	 * Создание базового (настроенного) UI-механизма ввода cron.
	 * 
	 * @return UI-механизм ввода cron
	 */
	default HorizontalLayout createBaseLayout() {
		final HorizontalLayout root = new HorizontalLayout();
		root.setDefaultComponentAlignment(Alignment.TOP_LEFT);
		root.setSpacing(true);
		// Only the top margin is set, spacing the inputs below the tab headers.
		root.setMargin(new MarginInfo(true, false, false, false));
		root.setWidthUndefined();

		return root;
	}

	/**
	 * Создание числового поля базовой конфигурации.
	 * 
	 * @return числовое поле базовой конфигурации
	 */
	default IntegerField createIntegerField() {
		final IntegerField field = new IntegerField();
		// The field starts at 1.
		field.setValue(1);
		field.setWidth(5, Sizeable.Unit.EX);
		field.addStyleName("small");

		return field;
	}

}
