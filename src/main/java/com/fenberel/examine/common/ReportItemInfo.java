/*
 * Plain holder of a single string field, empty by default.
 */
package com.fenberel.examine.common;

public class ReportItemInfo {
    public String rid = "";
}
