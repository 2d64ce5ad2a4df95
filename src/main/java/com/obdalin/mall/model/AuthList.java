/*
 * Holds a basic and an optional list of AuthListData entries, the shape GetAuthList parses a
 * server reply into with GsonUtil.json2bean. Each entry carries string fields and a list of
 * strings. The getters hand back the live lists, so edits made through them change the bean.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthList extends BaseBean implements Serializable, Cloneable{
	/**
	 * Both lists start empty, so the getters return null only after a setter was given null.
	 */
	private List<AuthListData> basics_datas = new ArrayList<AuthList.AuthListData>();
	private List<AuthListData> optional_datas = new ArrayList<AuthList.AuthListData>();
	public List<AuthListData> getBasics_datas() {
		return basics_datas;
	}
	public void setBasics_datas(List<AuthListData> basics_datas) {
		this.basics_datas = basics_datas;
	}
	public List<AuthListData> getOptional_datas() {
		return optional_datas;
	}
	public void setOptional_datas(List<AuthListData> optional_datas) {
		this.optional_datas = optional_datas;
	}
	@Override
	public Object clone() {
		// If super.clone() throws, the trace is printed and null is returned, so callers must
		// check for null.
		AuthList o = null;
		try {
			o = (AuthList) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Non-static inner class: each entry holds a reference to an enclosing AuthList and is built
	 * from one, as outer.new AuthListData().
	 */
	public class AuthListData implements Serializable, Cloneable{
		private String status;
		private String icon_url;
		private String title;
		private String veriry_id;
		private String can_click;
		private String click_url;
		private List<String> examine_type = new ArrayList<String>();
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getIcon_url() {
			return icon_url;
		}
		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}
		public String getClick_url() {
			return click_url;
		}
		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getVeriry_id() {
			return veriry_id;
		}
		public void setVeriry_id(String veriry_id) {
			this.veriry_id = veriry_id;
		}
		public String getCan_click() {
			return can_click;
		}
		public void setCan_click(String can_click) {
			this.can_click = can_click;
		}
		public List<String> getExamine_type() {
			return examine_type;
		}
		public void setExamine_type(List<String> examine_type) {
			this.examine_type = examine_type;
		}
		@Override
		public Object clone() {
			AuthListData o = null;
			try {
				// Object.clone copies field references only, so the copy shares its examine_type
				// list with the source.
				o = (AuthListData) super.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return o;
		}
	}
}
