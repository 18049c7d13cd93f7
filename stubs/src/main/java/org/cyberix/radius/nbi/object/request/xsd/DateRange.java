// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.request.xsd;

import javax.xml.datatype.XMLGregorianCalendar;

public class DateRange {
    private XMLGregorianCalendar timeStart;
    private XMLGregorianCalendar timeEnd;

    public XMLGregorianCalendar getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(XMLGregorianCalendar timeStart) {
        this.timeStart = timeStart;
    }

    public XMLGregorianCalendar getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(XMLGregorianCalendar timeEnd) {
        this.timeEnd = timeEnd;
    }
}
