package com.zenvolix.financing.client.ui;

/**
 * One tab of RecommendTabLayout: the title its tab view shows.
 */
public class TabItem {
    /**
     * Set directly by the caller; there is no constructor or setter.
     */
    public String title;
}
