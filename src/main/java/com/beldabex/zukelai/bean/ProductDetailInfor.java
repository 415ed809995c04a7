/*
 * Comment detail with follow-up entries in list. Dates are CommentData objects that split year
 * through seconds into separate strings. Both nested types are inner classes, so creating one
 * needs an enclosing ProductDetailInfor instance.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 评论详情实体类
 */
public class ProductDetailInfor {


    public CommentData create_date;
    public String content;
    public String img;
    public String name;
    public int is_anon;
    public int star_level;
    public List<AddComment> list;

    public class AddComment {
        public String content;
        public CommentData create_date;
        public String img;
        public int reply_type;
        public int type;
    }

    public class CommentData {
        public String day;
        public String hours;
        public String minutes;
        public String month;
        public String seconds;
        public String year;
    }


}
