/*
 * Serializable record of one exam room and the examinee's place in it; every field is a public
 * String starting empty, so even flags such as NPO and IsWait are text.
 */
package com.fenberel.examine.common;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    public String examRoomUID="";
    public String examRoomNo="";
    public String examRoomName="";
    public String examRoomWaitNumber="";
    public String examRoomStatus="";
    public String examineeWaitOrder="";
    public String examItemName="";
    public String hasAccessionNo="";
    public String NPO="";
    public String MapURL="";
    public String IsWait="";
}
