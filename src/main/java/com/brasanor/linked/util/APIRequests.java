/*
 * Tags for server requests, each pairing a text label with an integer code. Screens store toInt()
 * as their current request tag and compare it when the response returns, as WelcomeParentActivity
 * does with UpdateGuardianInApp (26). The codes run from 1 to 26 with no repeats.
 */
package com.brasanor.linked.util;

public enum APIRequests {

    GetMyInbox("GetMyInbox", 1),
    loadSearchedMessages("loadSearchedMessages", 2),
    GetMyInboxFirstPage("GetMyInboxFirstPage", 3),
    GetMyInboxFurtherPage("GetMyInboxFirstPage", 4),
    GetClassList("GetClassList", 5),
    GetMyNotifications("GetMyNotifications", 6),
    GetMyNotificationsFirstPage("GetMyNotificationsFirstPage", 7),
    GetMyNotificationsFurtherPages("GetMyNotificationsFurtherPages", 8),
    GetMessages("GetMessages", 9),
    GetMessagesFirstPage("GetMessagesFirstPage", 10),
    GetMessagesFurtherPage("GetMessagesFurtherPage", 11),
    GetEventBasicInfo("GetMessagesFurtherPage", 12),
    GetAllEvents("GetAllEvents", 13),
    GetStudentList("GetStudentList", 14),
    GetAllStudentList("GetAllStudentList", 15),
    SendMessage("SendMessage", 16),
    ReplyMessage("ReplyMessage", 17),
    GetMyNotificationSetting("GetMyNotificationSetting", 18),
    UpdateMyNotificationSetting("UpdateMyNotificationSetting", 19),
    DeleteMessages("DeleteMessages", 20),
    GetClassListFirstly("GetClassListFirstly", 21),
    GetStudentListFirstly("GetStudentListFirstly", 22),
    GetGuardianKidsFirstly("GetGuardianKidsFirstly", 23),
    GetGuardianKids("GetGuardianKids", 24),
    UpdateInApp("UpdateInApp", 25),
    UpdateGuardianInApp("UpdateGuardianInApp", 26);



    /**
     * Label returned by toString in place of the constant name; name() still gives the declared
     * name.
     */
    private String stringValue;
    private int intValue;

    private APIRequests(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * Integer tag used to tell responses apart; unlike the text labels, each value belongs to
     * exactly one constant.
     */
    public int toInt() {
        return intValue;
    }
}
