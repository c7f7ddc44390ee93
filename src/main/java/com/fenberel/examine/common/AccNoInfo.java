/*
 * Holds one accession number and its item name; Serializable for Bundle passing.
 */
package com.fenberel.examine.common;

import java.io.Serializable;

public class AccNoInfo implements Serializable {
    public String accNo = "";
    public String itemName = "";
}
