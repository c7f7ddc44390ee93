/*
 * Holds one report row's strings, two display flags and image addresses; Serializable so
 * ReportPhotoActivity receives it.
 */
package com.fenberel.examine.common;

import java.io.Serializable;
import java.util.Vector;

public class ReportInfo implements Serializable {
    public String checkCategory = "";
    public String itemCategory = "";
    public String itemNo = "";
    public String itemName = "";
    public String value = "";
    public String ref = "";
    public String err = "";
    public String imgUrl = "";
    public boolean bIsCat01_Show = false;
    public boolean bIsCat02_Show = false;
    public Vector<String> Img_Vec = new Vector<String>();
}
