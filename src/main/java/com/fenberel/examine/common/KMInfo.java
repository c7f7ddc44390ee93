/*
 * Plain holder of three string fields, each empty by default.
 */
package com.fenberel.examine.common;

public class KMInfo {
    public String iid = "";
    public String isRead = "";
    public String struserTag = "";
}
