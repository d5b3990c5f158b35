/*
 * An activity with no views or behavior beyond returning false from skipStatistic.
 */
package com.zenvolix.financing.client.activity;

public class ChargeDetailsActivity extends BaseFragmentActivity{

    @Override
    protected boolean skipStatistic() {
        return false;
    }
}
