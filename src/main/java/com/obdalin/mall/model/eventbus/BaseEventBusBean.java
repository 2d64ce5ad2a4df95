package com.obdalin.mall.model.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus event carrying one or more action names; receivers handle each in order.
 */
public class BaseEventBusBean {
	private List<String> msgs = new ArrayList<String>();

	public BaseEventBusBean(String msg) {
		msgs.add(msg);
	}

	public void addMsg(String msg) {
		msgs.add(msg);
	}

	public List<String> getMsgs() {
		return msgs;
	}
}
