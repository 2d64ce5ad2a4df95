package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * The reply to an image upload.
 */
public class UploadImageBean extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Where the server stored the image.
	 */
	public static class Data implements Serializable {
		private String img_url;

		public String getImg_url() {
			return img_url;
		}
	}
}
