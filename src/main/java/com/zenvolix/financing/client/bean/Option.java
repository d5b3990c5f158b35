/*
 * A plain, mutable holder of public fields for one selectable option, with no behaviour of its
 * own.
 */
package com.zenvolix.financing.client.bean;

public class Option {
    public int code;
    public int level;
    public String label;
    public String description;
    public boolean selected;
    public String detail;
    public int groupId;
    public int itemId;
    public String subjectTitle;
    public String subjectMessage;
    public String subjectUrl;
}
