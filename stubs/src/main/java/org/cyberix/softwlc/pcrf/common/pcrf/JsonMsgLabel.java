// Stand-in for the PCRF common library: the kinds of entry list a URL filter holds.
package org.cyberix.softwlc.pcrf.common.pcrf;

public enum JsonMsgLabel {
    urls, regexps, ipmasks, tcpipmasks
}
