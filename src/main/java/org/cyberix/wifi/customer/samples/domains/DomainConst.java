package org.cyberix.wifi.customer.samples.domains;

/** Интерфейс, в котором находятся глобально используемые константы. */
public interface DomainConst {

	/**
	 * Interface fields are implicitly public static final, and implementers inherit them.
	 */
	int GUI_SHAPER_LEN = 11;
	String SHAPER_WIDTH = "1000px";
}
