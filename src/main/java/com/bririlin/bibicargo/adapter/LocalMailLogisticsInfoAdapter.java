package com.bririlin.bibicargo.adapter;

import android.content.Context;

import com.bririlin.bibicargo.model.LocalMailExpressBean;

import java.util.List;

/**
 * Lists a local mail's express records, the same rows as an order's tracking.
 */
public class LocalMailLogisticsInfoAdapter extends CargoLogisticsInfoAdapter {

	public LocalMailLogisticsInfoAdapter(Context context, List<LocalMailExpressBean> list) {
		super(context, list);
	}
}
