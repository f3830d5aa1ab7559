package com.lantevio.bestbefore.models;

/**
 * Wraps one ListShared with the numeric group id it belongs to; both are plain fields, lstShd
 * stays null until set, and idGrp stays 0.
 */
public class ObjToSyncListShared {

    private ListShared lstShd;
    private long idGrp;

    public long getIdGrp() {
        return idGrp;
    }

    public ListShared getLstShd() {
        return lstShd;
    }

    public void setIdGrp(long idGrp) {
        this.idGrp = idGrp;
    }

    public void setLstShd(ListShared listShared) {
        this.lstShd = listShared;
    }
}
