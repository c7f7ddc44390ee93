/*
 * Plain holder of a check project's strings, its CheckItemInfo entries, and item names.
 */
package com.fenberel.examine.common;

import java.util.Vector;

public class CheckProjectInfo {
    public String ProjNO = "";
    public String ProjName = "";
    public String Type = "";
    public String price = "";
    public Vector<CheckItemInfo> Itm_Vec = new Vector<CheckItemInfo>();
    public Vector<String> ItmName_Vec = new Vector<String>();
}
