/*
 * onKeyDown intercepts arrow, page and channel keys before default handling. Up and down wrap
 * using the helpers' enabled positions. Side and page keys derive a page size from list and child
 * heights. Other cases fall through to super.
 */
package com.brivetor.lexus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * A list that wraps around at its ends and pages through its items with the
 * left/right, page and channel keys.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	switch (keyCode) {
	case KeyEvent.KEYCODE_DPAD_UP:
	    // At the first enabled item, up jumps to the last enabled one; elsewhere the default move
	    // applies.
	    if (getSelectedItemPosition() == firstEnabledPosition()) {
	    	setSelection(lastEnabledPosition());
	    	return true;
	    }
	    break;
	case KeyEvent.KEYCODE_DPAD_DOWN:
		if (getSelectedItemPosition() == lastEnabledPosition()) {
			setSelection(firstEnabledPosition());
			return true;
		}
		break;
	case KeyEvent.KEYCODE_DPAD_LEFT:
	case KeyEvent.KEYCODE_PAGE_UP:
	case KeyEvent.KEYCODE_CHANNEL_UP:	    
	    awakenScrollBars();
	    if (getSelectedItemPosition() != -1 && isFocused() && getChildAt(0) != null) {
	    	int listHeight = getHeight();
	    	int listItemHeight = getChildAt(0).getHeight();	  
	    	// Items per screen, e.g. 600 px / 60 px = 10.
	    	int moveOffset = listHeight/listItemHeight;   
	    	int topPointer = 0;
	    	// topPointer becomes the first visible item no more than half hidden above the top
	    	// edge; it stays 0 if none qualifies.
	    	for(int i = getFirstVisiblePosition(); i < getLastVisiblePosition(); i++) {
	    		if(getChildAt(i - getFirstVisiblePosition()).getY() < -(listItemHeight/2)) continue;
	    		topPointer = i;
	    		break;
	    	}
		
	    	// Wraps from the first item to the last, whatever their enabled state.
	    	if (getSelectedItemPosition() == 0) {
	    		setSelection(getCount() - 1);
	    		return true;
	    	} else if (getSelectedItemPosition() > topPointer) {
	    		// A selection below the top item first moves up to it; only the next press pages.
	    		setSelection(topPointer);
	    		return true;	    		
	    	} else if (topPointer > moveOffset) {
	    		// Moves one screen less one item, e.g. top and selection 25 with 10 per screen
	    		// gives 16.
	    		setSelection(getSelectedItemPosition() - moveOffset + 1);
	    		return true;
	    	} 
	    	setSelection(0);
	    	return true;
	    }
	    break;
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	case KeyEvent.KEYCODE_PAGE_DOWN:
	case KeyEvent.KEYCODE_CHANNEL_DOWN:		    
	    awakenScrollBars();
	    if (getSelectedItemPosition() != -1 && isFocused() && 
	    	getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null) {
	    	int bottomHighestPosition = getLastVisiblePosition();
	    	int listHeight = getHeight();
	    	int listItemHeight = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getHeight();
	    	int moveOffset = listHeight / listItemHeight;
		// bottomHighestPosition is the last visible item whose top lies at most half an item above the bottom edge.
	    	if (getSelectedItemPosition() != -1) { 
	    		for (int i = getLastVisiblePosition(); i > getFirstVisiblePosition(); i--) {
	    			if (getChildAt(i - getFirstVisiblePosition()).getY() > listHeight - listItemHeight / 2) {
	    				continue;
	    			}	    
	    			bottomHighestPosition = i;
	    			break;
	    		}
	    	}
		
	    	if (getSelectedItemPosition() == getCount() - 1) {
	    		setSelection(0);
	    		return true;
	    	} else if (getSelectedItemPosition() < bottomHighestPosition) {
	    		// A selection above the bottom item first moves to it, placed so its bottom sits
	    		// the divider plus 5 px above the list's bottom.
	    		setSelectionFromTop(bottomHighestPosition, getHeight() - listItemHeight - getDividerHeight() - 5);
	    		return true;	    		
	    	} else if (getCount() - 1 - getSelectedItemPosition() > moveOffset) {
	    		// Pages forward one screen less one, e.g. 15 with 10 per screen and 100 items
	    		// gives 24, at the same bottom-aligned spot.
	    		setSelectionFromTop(getSelectedItemPosition() + moveOffset - 1, getHeight() - listItemHeight - getDividerHeight() - 5);	  
	    	} else {
	    		// Too few items remain, so the page stops on the last one.
	    		setSelectionFromTop(getCount() - 1, getHeight() - listItemHeight - getDividerHeight() - 5);	  
	    	}
	    	
	    	return true;
	    }
	    break;
	}
	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Index of the first item the adapter enables, 0 if none is, -1 without an adapter.
     */
    private int firstEnabledPosition() {
        if (getAdapter() != null) {
        	for(int i = 0; i< getAdapter().getCount(); i++){
        		if(getAdapter().isEnabled(i)){
        			return i;
        		}
        	}
        	return 0;
        }
        return -1;
    }
    
    /**
     * Same scan from the end, for the last enabled item.
     */
    private int lastEnabledPosition() {
        if (getAdapter() != null) {
        	for(int i = getAdapter().getCount() - 1; i >= 0; i--){
        		if(getAdapter().isEnabled(i)){
        			return i;
        		}
        	}
        	return 0;
        }
        return -1;
    }
}
