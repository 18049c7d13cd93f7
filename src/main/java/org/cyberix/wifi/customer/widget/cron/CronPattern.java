/*
 * Answers, for one Cron, whether chosen fields hold given expression types: fields(...) picks the
 * fields, and the returned Fields object tests them, as the modes' cronMatches do.
 */
package org.cyberix.wifi.customer.widget.cron;

import com.cronutils.model.Cron;
import com.cronutils.model.field.CronField;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.Always;
import com.cronutils.model.field.expression.FieldExpression;

import java.util.Arrays;

/**
 * Паттерн, позволяющий проверить, какие expression-ы у полей cron.
 */
public class CronPattern {

	private final Cron cron;

	public CronPattern(final Cron cron) {
		this.cron = cron;
	}

	public Fields fields(final CronFieldName... fields) {
		return new Fields(fields);
	}

	public final class Fields {

		private CronFieldName[] fields;

		private Fields(final CronFieldName... fields) {
			this.fields = fields;
		}

		@SafeVarargs
		public final boolean are(final Class<? extends FieldExpression>... types) {
			final FieldExpression[] exprs = Arrays.stream(fields)
					.map(t -> cron.retrieve(t).getExpression()).toArray(FieldExpression[]::new);

			return Arrays.stream(exprs).allMatch(
					f -> Arrays.stream(types).anyMatch(type -> type.isInstance(f)));
		}

		/**
		 * A field the cron does not carry, such as an omitted year, counts as matching, as does an
		 * Always expression.
		 */
		public boolean areAlwaysOrAbsent() {
			final FieldExpression[] exprs = Arrays.stream(fields)
					.map(t -> {
						final CronField f = cron.retrieve(t);
						return f == null ? null : f.getExpression();
					})
					.toArray(FieldExpression[]::new);

			return Arrays.stream(exprs)
					.allMatch(e -> e == null || e instanceof Always);
		}
	}
}
