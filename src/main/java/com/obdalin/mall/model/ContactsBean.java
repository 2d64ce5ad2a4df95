/*
 * Mutable contact holder filled through setters; the phone is a plain string, so it keeps whatever
 * formatting it was given.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

/**
 * A phone contact: name and number.
 */
public class ContactsBean implements Serializable {
	private String contact_name;
	private String contact_phone;

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
}
