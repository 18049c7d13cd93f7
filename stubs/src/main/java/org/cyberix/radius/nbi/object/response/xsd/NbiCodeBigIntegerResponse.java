// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

import java.math.BigInteger;

public class NbiCodeBigIntegerResponse extends NbiResponse {
    private BigInteger response;

    public BigInteger getResponse() {
        return response;
    }

    public void setResponse(BigInteger response) {
        this.response = response;
    }
}
