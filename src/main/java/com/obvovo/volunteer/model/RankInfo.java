/*
 * Plain mutable holder for one ranking entry: an int position and three strings, all set by the
 * constructor and replaceable through setters, with no validation, copying or derived values.
 */
package com.obvovo.volunteer.model;

public class RankInfo {
    private int rank;
    private String userHead;
    private String userName;
    /**
     * Hours are kept as text, so this class does no arithmetic or ordering on them.
     */
    private String userHour;

    public RankInfo(int rank, String userHead, String userName, String userHour) {
        this.rank = rank;
        this.userHead = userHead;
        this.userName = userName;
        this.userHour = userHour;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHour() {
        return userHour;
    }

    public void setUserHour(String userHour) {
        this.userHour = userHour;
    }
}
