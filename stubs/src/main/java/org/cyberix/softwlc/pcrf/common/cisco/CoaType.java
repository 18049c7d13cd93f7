// Stand-in for the PCRF common library: whether a CoA concerns one session or a whole domain.
package org.cyberix.softwlc.pcrf.common.cisco;

public enum CoaType {
    PERSONAL, DOMAIN
}
