package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import java.util.Date;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * Result of premiumPing: the server's app version and the server time from its Date header.
 */
public class AppVersion implements Account {

    private String version;
    private Date serverTime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }
}
