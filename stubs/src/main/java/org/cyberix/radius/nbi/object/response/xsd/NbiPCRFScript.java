// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiPCRFScript {
    private String title;
    private String domain;
    private NbiParameterArray steps;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public NbiParameterArray getSteps() {
        return steps;
    }

    public void setSteps(NbiParameterArray steps) {
        this.steps = steps;
    }
}
