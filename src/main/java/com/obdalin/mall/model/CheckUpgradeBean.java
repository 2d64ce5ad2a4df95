package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * A new version is available: where to get it and what it brings.
 */
public class CheckUpgradeBean extends BaseBean implements Serializable {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * force_upgrade "1" means the user cannot skip the upgrade.
	 */
	public static class Data implements Serializable {
		private String download_url;
		private String introduction;
		private String force_upgrade;

		public String getDownload_url() {
			return download_url;
		}

		public String getIntroduction() {
			return introduction;
		}

		public String getForce_upgrade() {
			return force_upgrade;
		}
	}
}
