/*
 * Shows questions paired with answers, where Q and A are parallel lists matched by position and
 * each row displays the pair at one index.
 */
package com.m3.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.m3.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    List<String> Q=new ArrayList<String>();
    List<String> A=new ArrayList<String>();
	public FAQAdapter(List<String> Q,List<String> A,Context context) {
		this.Q=Q;
		this.A=A;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The row count comes from Q alone, so A must hold at least as many entries or getView
		// throws for the extra rows.
		return Q.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns only the question text; the matching answer is reached through A at the same
		// position.
		return Q.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
	        // A new row is inflated once and its two views are cached in the tag; recycled rows
	        // reuse them without findViewById.
	        if (v == null) {
	            holder = new ViewHolder();
	            v = inflater.inflate(R.layout.qaitem, null);
	            holder.tv_q = (TextView) v.findViewById(R.id.tv_q);
	            holder.tv_a = (TextView) v.findViewById(R.id.tv_a);
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	        }
	        holder.tv_a.setText(A.get(position));
	        holder.tv_q.setText(Q.get(position));
	        return v;
	    }

	
	class ViewHolder 
	{
		 private  TextView tv_a;
		 private  TextView tv_q;
	}}
