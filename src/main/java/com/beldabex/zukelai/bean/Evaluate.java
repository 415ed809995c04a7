package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable review record holding text, star level and image data, with follow-up entries in
 * list; most numbers are boxed and stay null until set.
 */
public class Evaluate implements Serializable {

    public String content;
    public String create_date;
    public Integer del_state;
    public String img;  //图片字符串
    public List<String> imgList; //导入后进行切割
    public Integer is_anon;  //是否匿名（1:是  0：否）
    public Integer is_check;   //是否显示(1:显示   0不显示)
    public String member;  //用户名
    public String orderItemId;   //订单所属商品类的id
    public String product_sku;
    public Integer star_level;   //星级
    public String id;
    public String modify_date;  
    /**
     * This is a primitive long, so it reads 0 rather than null when it is never set.
     */
    public long product; //商品id
    public String name;  //用户name
    public String sn;
    public String sku;
    public String pro_name;  //商品名称
    public String sales_prop;  //属性
    //这个是看评价时候才有的
    public String order_time;
    public String order_time_string;
    public List<ProductCommentExtend> list;
    
}
