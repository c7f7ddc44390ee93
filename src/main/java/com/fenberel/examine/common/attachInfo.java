/*
 * Holds an attachment's display name and address, both starting empty.
 */
package com.fenberel.examine.common;

public class attachInfo {
    public String AttachName = "";
    public String AttachUrl = "";
}
