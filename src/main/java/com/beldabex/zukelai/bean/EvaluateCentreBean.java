package com.beldabex.zukelai.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateCentreBean implements Serializable{

	public String id; //订单编号
	public String sn; //sn
	public String createDate; //hot已经格式化完成的创建时间
	public String consignee; //收货人
	public String amount_paid; //支付总金额
	public String create_date; //鼠标划过时间样式
	public String modify_date; //订单更新时间
	public String pay_date; //已支付
	public String trade_no; //单号
	public Integer is_arayacak;
	public Integer shipping_method;
	public String shipping_status;
	public String orderStatusCn; //订单状态中文描述
	public Integer order_status; //订单状态
	public String isCommented; //是否评论
	public String isRemind;      //是否通知过评价
	public String reminded; // 是否发起了归还     1 -归还  2-提醒
	public boolean isOld; // 租赁->买断 --- leaseToOwn
	public boolean isComment; //追加评论
	public Integer order_type; // 租 卖
	public List<ProductInfor> oiList;  //商品信息
	public String freight;
	public String sumPrice;
	public Integer sumQuantity; //总数量

}
