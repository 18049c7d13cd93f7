// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.radiususer.xsd;

public class NbiRadiusUsersStatCounters {
    private Long totalCount;
    private Long addedTodayCount;

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public Long getAddedTodayCount() {
        return addedTodayCount;
    }

    public void setAddedTodayCount(Long addedTodayCount) {
        this.addedTodayCount = addedTodayCount;
    }
}
