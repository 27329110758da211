/*
 * Describes one launcher page: its title texts, its cell, gap, margin and padding values in
 * pixels, a type, and an ordered list of Item wrappers, each holding an ItemData. Tiles enter
 * through addItem, which keeps only the ones the wrapper accepts. A page is parcelled field by
 * field, compared by layout and items, filled from the parent Pages wherever a layout value is
 * zero, and then scaled to the screen. It counts as valid only with a positive cell width, a label
 * and at least one item, and album pages never count.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.launcher.app.LauncherNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列就是一板块
 */
public class Page implements Data {
	
	public int cellWidth;
	public int cellHeight;
	public int gap;
	public int marginLeft;
	public int marginTop;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public String description;
	/**
	 * getItems returns this live list, so a caller that changes it changes the page.
	 */
	private final ArrayList<Item> items = new ArrayList<Item>(); 
	public String label;
	public String imageUrl;
	public String subtitle;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
	 * must be made on the other as well.
	 */
	private Page(Parcel p) {
		label = p.readString();
		subtitle = p.readString();
		imageUrl = p.readString();
		description = p.readString();
        type = PageType.valueOf(p.readString());
        cellWidth = p.readInt();
        cellHeight = p.readInt();
        gap = p.readInt();
        marginLeft = p.readInt();
	    marginTop = p.readInt();
        paddingLeft  = p.readInt();
        paddingTop  = p.readInt();
        paddingRight  = p.readInt();
        paddingBottom  = p.readInt();
        p.readList(items, Item.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 4100;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(label);
		dest.writeString(subtitle);
		dest.writeString(imageUrl);
		dest.writeString(description);
		// The name is turned back into a constant with PageType.valueOf on reading, so constant
		// names must match on both sides.
		dest.writeString(type.name());
		dest.writeInt(cellWidth);
		dest.writeInt(cellHeight);
		dest.writeInt(gap);
		dest.writeInt(marginLeft);
		dest.writeInt(marginTop);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
		dest.writeInt(paddingBottom);
		dest.writeList(items);
	}

	public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
		@Override
		public Page createFromParcel(Parcel p) {
			return new Page(p);
		}

		@Override
		public Page[] newArray(int size) {
			return new Page[size];
		}
	};

	public enum PageType{
	    normal,
		preference,
		album,
		settings,
        notify
	}
	
    public PageType type;
	public Page() {
		type = PageType.normal;
	}
	
	/**
	 * The Item wrapper decides whether a tile is valid, and an invalid one is dropped without
	 * notice. The list can therefore end up shorter than the number of calls.
	 */
	public final void addItem(ItemData data) {
		Item item = new Item(data);
		if (item.isValid()) {
		    items.add(item);
        }
	}
	
	/**
	 * Builds a fresh list on each call. Unlike getItems, changing the result does not touch the
	 * page.
	 */
	public final List<ItemData> getItemDataList() {
		List<ItemData> list = new ArrayList<ItemData>(items.size());
		for (Item item : items) {
			list.add(item.data);
		}
		return list;
	}
	
	public final List<Item> getItems() {
		return items;
	}
	
	/**
	 * Returns at once on a self-copy, because copyItems clears this list before adding the other
	 * page's items and would leave the page empty. The type is not copied.
	 */
	public final void copyFrom(Page other) {
		if (other == this) {
			return;
		}
		label = other.label;
		subtitle = other.subtitle;
		cellHeight = other.cellHeight;
		cellWidth = other.cellWidth;
		gap = other.gap;
		imageUrl = other.imageUrl;
		description = other.description;
		copyLayout(other);
		copyItems(other);
	}
	
	/**
	 * Only cell width, margins and padding take part. cellHeight and gap are not compared here,
	 * and equals checks gap separately.
	 */
	public final boolean sameLayout(Page o) {
		if(cellWidth != o.cellWidth) {
			return false;
		}
		if(marginLeft != o.marginLeft) {
			return false;
		}
		if(marginTop != o.marginTop) {
			return false;
		}
		if (paddingLeft != o.paddingLeft) {
			return false;
		}
		if (paddingTop != o.paddingTop) {
			return false;
		}
		if (paddingRight != o.paddingRight) {
			return false;
		}
		if(paddingBottom != o.paddingBottom) {
			return false;
		}
		return true;
	}
	public final void copyLayout(Page other) {
		cellWidth = other.cellWidth;
		cellHeight = other.cellHeight;
		gap = other.gap;
		marginLeft = other.marginLeft;
		marginTop = other.marginTop;
		paddingLeft = other.paddingLeft;
		paddingTop = other.paddingTop;
		paddingRight = other.paddingRight;
		paddingBottom = other.paddingBottom;
	}
	
	public final boolean sameItems(Page other) {
		// Uses List.equals, which compares the Item objects one by one, in order, with their own
		// equals.
		return items.equals(other.items);
	}
	
	/**
	 * The Item objects end up shared between both pages rather than duplicated.
	 */
	public final void copyItems(Page other) {
		items.clear();
		items.addAll(other.items);
	}
	
	public final void clearItems() {
	    items.clear();
    }
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Page) {
			Page other = (Page) obj;
			if (!sameLayout(other)) {
				return false;
			}
			if (gap != other.gap) {
				return false;
			}
			if (!StringUtil.isEqualsString(label, other.label)) {
				return false;
			}
			if (!StringUtil.isEqualsString(subtitle, other.subtitle)) {
				return false;
			}
			if (!StringUtil.isEqualsString(imageUrl, other.imageUrl)) {
				return false;
			}
			if (!StringUtil.isEqualsString(description, other.description)) {
				return false;
			}
			if (!items.equals(other.items)) {
				return false;
			}
			return true;
		} else {
			return false; 
		}
	}
	
	@Override
	public String toString() {
		return "label=" + label;
	}

	public final boolean isValid() {
		// For example, cellWidth 200 with label "News" and one item is valid, unless the type is
		// album. cellWidth 0, an empty label or no items makes the page invalid.
		boolean pageOK = cellWidth > 0 && !StringUtil.isEmptyString(label) && items.size()!=0;
		return pageOK && type != PageType.album;
	}

	/**
	 * A zero counts as unset. Each of cellWidth, both margins and the left, top and right padding
	 * takes the Pages value only when it is zero, so paddingTop 8 stays 8. cellHeight, gap and
	 * paddingBottom are never filled.
	 */
	public final void fillDefaults(final Pages pages) {
		if (cellWidth == 0) {
			cellWidth = pages.cellWidth;
		}
		
		if (marginLeft == 0) {
			marginLeft = pages.marginLeft;
		}
		if (marginTop == 0) {
			marginTop = pages.marginTop;
		}
		if (paddingLeft == 0) {
			paddingLeft = pages.paddingLeft;
		}
		if (paddingTop == 0) {
			paddingTop = pages.paddingTop;
		}
		if (paddingRight == 0) {
			paddingRight = pages.paddingRight;
		}
	}

	/**
	 * Invalid pages are left unscaled. Each tile and its backup tile are scaled as well, each
	 * subject to its own hasSize check.
	 */
	public final void scaleLayout() {
		if (isValid()) {
			cellWidth = LauncherNavigator.scaleToScreen(cellWidth);
	        cellHeight = LauncherNavigator.scaleToScreen(cellHeight);
	        gap = LauncherNavigator.scaleToScreen(gap);
	        marginLeft = LauncherNavigator.scaleToScreen(marginLeft);
	        marginTop = LauncherNavigator.scaleToScreen(marginTop);
	        paddingLeft  = LauncherNavigator.scaleToScreen(paddingLeft);
	        paddingTop  = LauncherNavigator.scaleToScreen(paddingTop);
	        paddingRight  = LauncherNavigator.scaleToScreen(paddingRight);
	        paddingBottom  = LauncherNavigator.scaleToScreen(paddingBottom);
	        for (Item item : items) {
	            item.data.scaleLayoutParams();
	            
	            if (item.data.backupData != null) {
                    item.data.backupData.scaleLayoutParams();
                }
	        }		
		}
	}

    public final String getChangeAction() {
        // Only notify pages get the change action; every other type gets null.
        boolean isExternalMode = type == PageType.notify;
        return (isExternalMode ? "alvilin.intent.action.PAGE_CHANGE_NOTIFICATION" : null);
    }

    public final List<String> getBackgrounds() {
        List<String> backgrounds = new ArrayList<String>();

        String background = null;
        for (Item item : items) {
            // Uses defBackground when background is null. The result has one entry per item, and
            // an entry is null when both fields are.
            background = item.data.background != null
                ? item.data.background : item.data.defBackground;
            backgrounds.add(background);
        }

        return backgrounds;
    }


    /** A page whose label is a content type's id is titled with that type's name. */
    public final void applyCategoryTitles(List<ContentType> types) {
        // Compares the label with the string form of each type id. The first match wins and stops
        // the loop, and a label that matches no type stays unchanged.
        for (ContentType type : types) {
            if (String.valueOf(type.id).equals(label)) {
                label = type.name;
                return;
            }
        }
    }
}
