// Stand-in for the PCRF common library: whether a URL filter lists what is denied or what is allowed.
package org.cyberix.softwlc.pcrf.common.filters;

public enum FilterType {
    BLACK, WHITE
}
