/*
 * Gson-mapped record of one monetized action: its time, action type, rpm, cost, publisher and unit
 * number. Value equality and a matching hash let equal events match in hash-based collections.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class RevenueEvent {

    @SerializedName("time")
    public String time;

    @SerializedName("actionType")
    public String actionType;

    @SerializedName("rpm")
    public double rpm;

    @SerializedName("cost")
    public double cost;

    @SerializedName("pub")
    public String pub;

    @SerializedName("unit")
    public long unit;

    public RevenueEvent(String time, String actionType, double rpm, double cost, String pub, long unit) {
        this.time = time;
        this.actionType = actionType;
        this.rpm = rpm;
        this.cost = cost;
        this.pub = pub;
        this.unit = unit;
    }


    /**
     * Equality looks at all six fields, as hashCode does.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means only another RevenueEvent can be equal.
        if (o == null || RevenueEvent.class != o.getClass()) return false;

        RevenueEvent item = (RevenueEvent) o;
        // time and actionType are compared with equals directly, so a null in this object's fields
        // throws NullPointerException, while pub tolerates null. Double.compare treats NaN as
        // equal to NaN and 0.0 as different from -0.0.
        return actionType.equals(item.actionType) && time.equals(item.time)
                && Double.compare(rpm, item.rpm) == 0 && Double.compare(cost, item.cost) == 0
                && Objects.equals(pub, item.pub) && unit == item.unit;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 from a seed of 7, and null fields contribute 0.
        // Double.hashCode agrees with Double.compare equality, so equal events hash alike.
        int result = 7;
        result = 31 * result + (this.time == null ? 0 : this.time.hashCode());
        result = 31 * result + (this.actionType == null ? 0 : this.actionType.hashCode());
        result = 31 * result + Double.valueOf(rpm).hashCode();
        result = 31 * result + Double.valueOf(cost).hashCode();
        result = 31 * result + (this.pub == null ? 0 : this.pub.hashCode());
        result = 31 * result + Long.valueOf(unit).hashCode();
        return result;
    }
}
