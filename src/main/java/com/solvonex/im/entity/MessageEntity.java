/*
 * Holds one chat message or conversation entry: sender details, text, a timestamp in seconds, send
 * state, and an optional store or commodity attachment.
 */
package com.solvonex.im.entity;

import com.solvonex.im.Output;
import com.solvonex.m.entity.CommodityInfo;
import com.solvonex.m.entity.NewStoreInfoEntity;

import java.io.Serializable;

public class MessageEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 4748570615075952350L;
	
	public int num;// 消息条数
	public String id;//唯一认证
	public String guid;//发送者id（ID）
	public String name;//发送者名字
	public String avator;//发送者头像
	/**
	 * Defaults to true; the send adapter treats false as a store or commodity card.
	 */
	public boolean addFlag = true;
	public String msg;//消息
	public String brand;//品牌
	public String shop;//店铺
	public String mid;//消息id
	public long timespan;//时间戳
	public int type;
    public int sendFlag = 0;// 消息发送状态
    public CommodityInfo commodityInfo;// 商品信息
    public NewStoreInfoEntity storeInfo;// 店铺信息
    public Output.accountInfo.userInfo userInfo;
    public String etype;//1表示店铺；2表示商品
    public String eid;//店铺和商品分辨id；

	@Override
	public MessageEntity clone() {
		try {
			return (MessageEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
}
