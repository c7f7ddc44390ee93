/*
 * Plain holder of a check item's number and name, empty by default.
 */
package com.fenberel.examine.common;

public class CheckItemInfo {
    public String itemNO = "";
    public String itemName = "";
}
