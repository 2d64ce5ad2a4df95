package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.List;

/**
 * The list of agreements (name and page url) shown before a refund or at registration.
 */
public class GetThirdProBean extends BaseBean implements Serializable {
	private List<GetThirdProDataBean> datas;

	public List<GetThirdProDataBean> getDatas() {
		return datas;
	}

	public static class GetThirdProDataBean implements Serializable {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}
}
