/*
 * Follow-up comment entry of the kind held in Evaluate.list; img is a single string, and imgList
 * is a separate list that nothing here fills from it.
 */
package com.beldabex.zukelai.bean;

import java.util.List;

/**
 * 商品评论
 */
public class ProductCommentExtend {

    public String comment_id;
    public String content;
    public String create_date;
    public Integer del_state;
    public String id;
    public String img;
    public List<String> imgList;
    public Integer is_check;
    public String member;
    public String modify_date;
    public Integer reply_type;
    public Integer type;
}
