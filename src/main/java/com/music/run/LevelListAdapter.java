/*
 * Lists level names in an asset font and lets the user pick one unlocked level. getView binds each
 * row, tags it with its position and shows the check mark only on the selected row. The click
 * handler, attached once per inflated row, reads that tag and ignores rows beyond unlockedCount.
 * Otherwise it stores the index as selected, hides the check on every row the parent currently
 * shows, shows it on the clicked row and passes the index to the listener, if one is set.
 */
package com.music.run;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LevelListAdapter extends BaseAdapter {
	
	private class LevelItem {
		public LevelItem(String name)
		{
			this.name = name;
		}
		public String name;
		public boolean checked;
		public View view;
	}
	
	private Typeface typeface;
	private Context context;
	private ArrayList<LevelItem> items;
	/**
	 * Starts at 0, so the first row shows the check until another row is clicked.
	 */
	private int selected;
	
	/**
	 * Highest selectable index: with 3, rows 0 to 3 can be picked and drawn blue, and row 4 onward
	 * is grey and ignores clicks.
	 */
	private int unlockedCount;
	
	public int getSelected()
	{ 
		return selected;
	}
	
	public void setUnlockedCount(int unlocked)
	{
		unlockedCount = unlocked;
	}
	
	public interface OnLevelSelectedListener
	{
		void onLevelSelected(LevelListAdapter adapter, int index);
	}
	
	private OnLevelSelectedListener listener;
	
	public LevelListAdapter(Context context) 	{
		this.context = context;
		this.items = new ArrayList<LevelItem>();		
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ardestine.ttf");
	}

	public void setListener(OnLevelSelectedListener selectedListener)
	{
		listener = selectedListener;
	}
	
	public void addItem(String name)
	{
		items.add(new LevelItem(name));
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		//Save out the reusable view
		if(convertView == null)
		{			
			// Views are recycled across positions, so the listener never captures a position; it
			// reads the tag set further down on each bind, which always matches the row the view
			// currently shows.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					
					if(tag > unlockedCount)
						return;
					
					
					selected = tag;
					items.get(selected).checked = true;
					
					//Update the view
					for(LevelItem item : items)
					{
						item.checked = false;
					}
					
					ViewGroup group = (ViewGroup) v.getParent();
					int childCount = group.getChildCount();
					// Only children the parent currently holds are reset; rows scrolled off screen
					// are handled when they are bound again.
					for(int i=0;i<childCount;i++)
					{
						View view = group.getChildAt(i);
						ImageView check = (ImageView) view.findViewById(R.id.imgChecked);
						check.setVisibility(View.INVISIBLE);
					}
					items.get(tag).view = v;
					
					ImageView checked = (ImageView) v.findViewById(R.id.imgChecked);
					checked.setVisibility(View.VISIBLE);
					
					if(listener != null)
						listener.onLevelSelected(LevelListAdapter.this, tag);
				}
			});

		}
		else
		{
			ImageView checked = (ImageView) convertView.findViewById(R.id.imgChecked);
			// A recycled view may still show the check from its previous row, so it is hidden here
			// and shown again below only when this row is the selected one.
			checked.setVisibility(View.INVISIBLE);
		}
		
		LevelItem item = items.get(position);
		item.view = convertView;
		
		TextView text = (TextView) convertView.findViewById(R.id.itemText);
		text.setTypeface(typeface);
		text.setTextSize(22);
		text.setText(item.name);		
		
		convertView.setTag(position);
		
		text.setTextColor(position > unlockedCount ? 0xFF999999 : 0xFF878DFF);
		
		ImageView imageview = (ImageView) convertView.findViewById(R.id.imgChecked);
		
		if(position == selected)
		{
			imageview.setImageResource(R.drawable.level_selector);
			imageview.setVisibility(View.VISIBLE);
		}
		else imageview.setVisibility(View.INVISIBLE);
		
		return convertView;		
	}
}
