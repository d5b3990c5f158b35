/*
 * Plain holder for one preference filter: which of five filter types it is, a list of names, a
 * list of boolean flags and a single string value, all set and read through accessors with no
 * checks.
 */
package com.zenvolix.financing.client.bean;

import java.util.List;

public class FinancialPrefData {

    private FinancialFType filterType;
    private List<String> names;
    /**
     * Stored separately from names; nothing here keeps the two lists the same length.
     */
    private List<Boolean> flags;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FinancialFType getFilterType() {
        return filterType;
    }

    public void setFilterType(FinancialFType filterType) {
        this.filterType = filterType;
    }

    public List<Boolean> getFlags() {
        return flags;
    }

    public void setFlags(List<Boolean> flags) {
        this.flags = flags;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    /**
     * Five filter categories; each instance records exactly one of them in filterType.
     */
    public enum FinancialFType {
        FilterTypeBank,
        FilterTypeFinancesLimit,
        FilterTypeFinancesCurrency,
        FilterTypeRiskType,
        FilterTypeRiskDetail;
    }
}
