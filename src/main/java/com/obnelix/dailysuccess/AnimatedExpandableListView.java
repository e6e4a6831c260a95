package com.obnelix.dailysuccess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that handles animations when expanding/collapsing groups
 * programmatically.
 * 
 */
public class AnimatedExpandableListView extends ExpandableListView
{
	/** Custom adapter capable of animating group expanding/collapsing */
	private AnimatedExpandableListAdapter adapter;

	/** Contructors */
	public AnimatedExpandableListView(Context context) 
	{
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
    
	@Override
	public void setAdapter(ExpandableListAdapter adapter) 
	{
		// Only an AnimatedExpandableListAdapter is accepted. Any other adapter throws
		// ClassCastException.
		super.setAdapter(adapter);

		// A class cast exception may be thrown by the following statement ....
		
		if (!(adapter instanceof AnimatedExpandableListAdapter)) 
		{
			throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
		}
		
		this.adapter = (AnimatedExpandableListAdapter) adapter;
		// Gives the adapter a reference to this list.
		this.adapter.listView = this;
	}

	/**
	 * Expand groups with animation.
	 * 
	 * @param groupPos Position of the group to expand.
	 * @return the result of expandGroup
	 */
	@SuppressLint("NewApi")
	public final boolean expandGroupAnimated(int groupPos)
	{
		boolean expand = true;

		// Only the last group uses the platform's animated expand, and only on API 14 and up.
		// Other cases go through the adapter.
		boolean shouldAnimateByFlattening = groupPos == adapter.getGroupCount() - 1;		

		// Last group on Android 4.0+ -> use the built-in animated expand
		if (shouldAnimateByFlattening && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			expand = expandGroup(groupPos, true);
		}

		else
	    { 
			// A result of -1 is treated as "no flat position" and falls through to animateExpand.
			int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
		      
			if (flatPos != -1) 
			{
				int childIndex = flatPos     - getFirstVisiblePosition();

				boolean needToScroll = false;

				// The group header is shown but lies at or below the bottom of the list
				if (childIndex >= 0 && childIndex < getChildCount() && getChildAt(childIndex).getBottom() >= getBottom()) 
				{
					needToScroll = true;
				}

				// When the header sits at or below the list bottom, prepareForExpand is used
				// instead of animateExpand.
				if (needToScroll) 
				{
					adapter.prepareForExpand(groupPos); 
					expand = expandGroup(groupPos);
				}

				else
				{
					adapter.animateExpand(groupPos);
					expand = expandGroup(groupPos);
				}
			}
			else
			{
				adapter.animateExpand(groupPos);
				expand = expandGroup(groupPos);
			}
		}

		
		return expand;
    }
    
	/**
	 * Collapse groups with animation.
	 * 
	 * @param groupPos Position of the group to collapse.
	 * @return whether the group is still expanded
	 */
	public final boolean collapseGroupAnimated(int groupPos) 
	{
		// A header outside the visible rows, or at or below the list bottom, collapses without
		// animation.
		int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
	
		if (flatPos != -1)
		{
			int childIndex = flatPos - getFirstVisiblePosition();
		
			// Group header is on screen
			if (childIndex >= 0 && childIndex < getChildCount())
			{
				boolean belowVisibleArea = getChildAt(childIndex).getBottom() >= getBottom();
			
				// Header at or below the bottom of the list: collapse without animation
				if (belowVisibleArea) 
				{
					return 
					collapseGroup(groupPos);
				}
			}
			else
			{
				return 
				collapseGroup(groupPos);
			}
		}

		/*
		 * Group collapsing with animation
		 */

		int firstVisible = getFirstVisiblePosition();
		long firstVisPos = getExpandableListPosition(firstVisible);
		int firstVisChildPos = getPackedPositionChild(firstVisPos);
		int firstVisGroup = getPackedPositionGroup(firstVisPos);

		// firstVisChildPos holds the child index of the first visible row, or -1 for a header. The
		// anchor is that index only when the row belongs to this group. Example: child 3 of the
		// collapsing group gives anchor 3, otherwise 0.
		int anchorItemIndex = firstVisChildPos != -1 && firstVisGroup == groupPos ? firstVisChildPos : 0;

		adapter.prepareForCollapse(groupPos, anchorItemIndex);
		adapter.notifyDataSetChanged();
      
		// This method does not change the expanded state itself. It returns whatever state the
		// group is in after the adapter refresh.
		return isGroupExpanded(groupPos);
	}
}
