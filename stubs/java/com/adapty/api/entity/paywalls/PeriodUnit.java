// Stand-in for Adapty's PeriodUnit: the unit of a subscription period, with its name.
package com.adapty.api.entity.paywalls;

public enum PeriodUnit {
    D("day"), W("week"), M("month"), Y("year");

    private final String period;

    PeriodUnit(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }
}
