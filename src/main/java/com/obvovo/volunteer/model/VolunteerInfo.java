/*
 * Carries one volunteer's profile: personal details and body measurements, school details, photos,
 * skills, emergency contact and experience. It also holds counts of tasks in three states, a
 * ranking placing and a task time. Every field except the three counts and the placing is a
 * string. Only the full constructor fills the fields, and the class has no setters.
 */
package com.obvovo.volunteer.model;

public class VolunteerInfo {
    private String name;
    /**
     * tel, gender, age and headPortrait are stored but have no getter, so they cannot be read from
     * outside the class.
     */
    private String tel;
    private String idcard;
    private String gender;
    private String nation;
    private String age;
    private String height;
    private String weight;
    private String waistline;
    private String chest;
    private String size;
    private String college;
    private String major;
    private String grade;
    private String idPhoto;
    private String headPortrait;
    private String skill;
    private String emergencyContactName;
    private String emergencyContactTel;
    private String experience;
    /**
     * These three counts and placing become 0 under the empty constructor, so a 0 alone does not
     * show whether a value was supplied.
     */
    private int unSignedTaskNum;
    private int checkedInTaskNum;
    private int checkedOutTaskNum;
    private int placing;
    /**
     * Kept as a string, so any arithmetic on it needs parsing first.
     */
    private String taskTime;

    /**
     * Leaves every string null and every int 0, and nothing can fill them afterwards.
     */
    public VolunteerInfo() {
    }

    /**
     * The arguments are positional and mostly strings, so swapping two neighbours, such as height
     * and weight, still compiles. Callers must follow the field order exactly.
     */
    public VolunteerInfo(String name, String tel, String idcard, String gender, String nation, String age,
                         String height, String weight, String waistline, String chest, String size, String college,
                         String major, String grade, String idPhoto, String headPortrait, String skill,
                         String emergencyContactName, String emergencyContactTel, String experience,
                         int unSignedTaskNum, int checkedInTaskNum, int checkedOutTaskNum, int placing,
                         String taskTime) {
        this.name = name;
        this.tel = tel;
        this.idcard = idcard;
        this.gender = gender;
        this.nation = nation;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.waistline = waistline;
        this.chest = chest;
        this.size = size;
        this.college = college;
        this.major = major;
        this.grade = grade;
        this.idPhoto = idPhoto;
        this.headPortrait = headPortrait;
        this.skill = skill;
        this.emergencyContactName = emergencyContactName;
        this.emergencyContactTel = emergencyContactTel;
        this.experience = experience;
        this.unSignedTaskNum = unSignedTaskNum;
        this.checkedInTaskNum = checkedInTaskNum;
        this.checkedOutTaskNum = checkedOutTaskNum;
        this.placing = placing;
        this.taskTime = taskTime;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getNation() {
        return nation;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getWaistline() {
        return waistline;
    }

    public String getChest() {
        return chest;
    }

    public String getSize() {
        return size;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public String getGrade() {
        return grade;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    public String getSkill() {
        return skill;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public String getEmergencyContactTel() {
        return emergencyContactTel;
    }

    public String getExperience() {
        return experience;
    }

    public int getUnSignedTaskNum() {
        return unSignedTaskNum;
    }

    public int getCheckedInTaskNum() {
        return checkedInTaskNum;
    }

    public int getCheckedOutTaskNum() {
        return checkedOutTaskNum;
    }

    public int getPlacing() {
        return placing;
    }

    public String getTaskTime() {
        return taskTime;
    }
}
