/*
 * Holds an install's attribution record together with a Gson-mapped list of revenue events.
 * copyFrom fills the inherited fields from another InstallInfo, so an existing record can carry
 * actions next to its attribution.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActionAdSettings extends InstallInfo {

    /**
     * Gson reads and writes this list under the key "actions". copyFrom never touches it, so
     * actions set before a copy survive it.
     */
    @SerializedName("actions")
    public ArrayList<RevenueEvent> actions;

    /**
     * Copies each inherited field from src by plain assignment. An InstallInfo field missing from
     * this list keeps its old value, so a field added to InstallInfo also needs a line here.
     */
    final void copyFrom (InstallInfo src) {
        this.installDate = src.installDate;
        this.installTime = src.installTime;
        this.packageName = src.packageName;
        this.appVersion = src.appVersion;

        this.tid = src.tid;
        this.clickId = src.clickId;
        this.currency = src.currency;
        this.payout = src.payout;
        this.country = src.country;
        this.city = src.city;
        this.network = src.network;
        this.source = src.source;
        this.sub = src.sub;
        this.isp = src.isp;
        this.landerId = src.landerId;
        this.browser = src.browser;
        this.browserVersion = src.browserVersion;
        this.os = src.os;
        this.osVersion = src.osVersion;
        this.language = src.language;
        this.deviceType = src.deviceType;
        this.deviceBrand = src.deviceBrand;
        this.deviceModel = src.deviceModel;
        this.screenResolution = src.screenResolution;
        this.screenDiagonal = src.screenDiagonal;
        this.param1 = src.param1;
        this.param2 = src.param2;

        this.utmSource = src.utmSource;
        this.utmMedium = src.utmMedium;
        this.utmCampaign = src.utmCampaign;
        this.utmTerm = src.utmTerm;
        this.utmContent = src.utmContent;
    }
}
