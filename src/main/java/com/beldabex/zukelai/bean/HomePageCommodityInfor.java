package com.beldabex.zukelai.bean;

import java.util.List;

/** 首页推荐 列表  */
public class HomePageCommodityInfor {
	public List<HomeInfor> tripL;//去旅行
	public List<HomeInfor> mamiL; //i辣妈
	public List<HomeInfor> babyL; //i宝贝
	public List<HomeInfor> carL; // i 车
	public List<HomeInfor> bedBL; //i 床 大牌  rentBrand
	public List<HomeInfor> sleepL; //头等睡觉 shouyeHead

	//租赁
	public List<HomeInfor> banner;     //首页banner
	public List<HomeInfor> rentSL; //热门租赁推荐   rentSmall
	public List<HomeInfor> rentBL; //自由穿搭儿   rentBig

	public List<HomeInfor> bedSL; //首页下方移花接木  Small

	//商品
	public List<HomeInfor> saleL; //买买买
}
