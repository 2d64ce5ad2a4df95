/*
 * Wraps one CommodityDetailData record, which holds string fields describing an item and its
 * repayment plus a list of image strings. The data field starts as an empty record, so getData
 * returns null only after setData(null). Both levels copy themselves through clone, which yields
 * null when super.clone() throws.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityDetail extends BaseBean implements Serializable, Cloneable{
	private CommodityDetailData data = new CommodityDetailData();

	public CommodityDetailData getData() {
		return data;
	}

	public void setData(CommodityDetailData data) {
		this.data = data;
	}
	
	@Override
	public Object clone() {
		CommodityDetail o = null;
		try {
			o = (CommodityDetail) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Non-static inner class, so each record is tied to an enclosing CommodityDetail and is made
	 * as outer.new CommodityDetailData().
	 */
	public class CommodityDetailData implements Serializable, Cloneable{
		private String commodity_id;
		private String repay_id;
		private String commodity_desc;
		private String price;
		private String remark;
		private String time;
		private String repay_type;
		private String repay_desc;
		/**
		 * No access modifier, so classes in com.obdalin.mall.model can read and replace this list
		 * directly, not only through its getter and setter.
		 */
		List<String> img_datas = new ArrayList<String>();
		public String getCommodity_id() {
			return commodity_id;
		}
		public void setCommodity_id(String commodity_id) {
			this.commodity_id = commodity_id;
		}
		public String getRepay_id() {
			return repay_id;
		}
		public void setRepay_id(String repay_id) {
			this.repay_id = repay_id;
		}
		public String getCommodity_desc() {
			return commodity_desc;
		}
		public void setCommodity_desc(String commodity_desc) {
			this.commodity_desc = commodity_desc;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getRepay_type() {
			return repay_type;
		}
		public void setRepay_type(String repay_type) {
			this.repay_type = repay_type;
		}
		public String getRepay_desc() {
			return repay_desc;
		}
		public void setRepay_desc(String repay_desc) {
			this.repay_desc = repay_desc;
		}
		public List<String> getImg_datas() {
			return img_datas;
		}
		public void setImg_datas(List<String> img_datas) {
			this.img_datas = img_datas;
		}
		@Override
		public Object clone() {
			CommodityDetailData o = null;
			try {
				// Object.clone copies references only: the copy shares img_datas with the source,
				// so adding an image to one shows in both.
				o = (CommodityDetailData) super.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}
		
		
	}
	
}
