/*
 * Carries one entry's details, such as costs, amounts, flags, a start and end time, and nested
 * title, speaker and organizer objects. It implements Serializable so it can go through Java
 * serialization; the nested types must support that too.
 */
package com.beldabex.zukelai.bean;

import java.io.Serializable;

/**
 * 申报详情
 */
public class ServiceCategoryInfor implements Serializable{

    public int id;
    public String title;
    public String image;
    public String category_name;
    public String address;
    public int cost;
    public int apply_amount;
    public int limit_amount;
    public int area;
    public int is_apply;
    public int keynote_speaker;
    public String recommend_reason;
    public long start_time;
    public long end_time;

    public JobTitle jobTitle;
    public KeynoteSpeaker keynoteSpeaker;
    public OrganizerDetail organizerDetail;
}
