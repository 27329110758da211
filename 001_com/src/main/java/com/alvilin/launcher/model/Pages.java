/*
 * Holds the whole launcher layout: a background, grid and spacing values, the default margins and
 * padding for its pages, and the ordered list of Page objects. It is parcelled together with its
 * pages, compared field by field, and scaled to the screen in one pass that also scales every
 * page. The scaled flag records that this pass actually ran. Its margin and padding values are the
 * defaults that Page.fillDefaults copies into pages that leave them at zero.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.launcher.app.LauncherNavigator;

import java.util.ArrayList;
import java.util.List;

public class Pages implements Data {
	public String background;
	public int rows;
	public int columns;
	public int spacing;
	public int marginLeft;
	public int marginTop;
	public int cellWidth;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	/**
	 * False after construction, including construction from a parcel. Only scaleLayout sets it to
	 * true, and only when scaling actually happens.
	 */
	public boolean scaled;
	
	/**
	 * getPages returns this live list.
	 */
	private final ArrayList<Page> pages = new ArrayList<Page>();
	/**
	 * Field order must match writeToParcel. scaled is not written to the parcel, so an unparcelled
	 * copy always starts out unscaled.
	 */
	private Pages(Parcel p) {
	    scaled = false;
		background = p.readString();
		rows = p.readInt();
		columns = p.readInt();
		spacing = p.readInt();
		paddingLeft = p.readInt();
		paddingTop = p.readInt();
		paddingRight = p.readInt();
		marginLeft = p.readInt();
		marginTop = p.readInt();
		cellWidth = p.readInt();
		p.readList(pages, Page.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 4099;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(background);
		dest.writeInt(rows);
		dest.writeInt(columns);
		dest.writeInt(spacing);
		dest.writeInt(paddingLeft);
		dest.writeInt(paddingTop);
		dest.writeInt(paddingRight);
		dest.writeInt(marginLeft);
		dest.writeInt(marginTop);
		dest.writeInt(cellWidth);
		dest.writeList(pages);
	}

	public static final Parcelable.Creator<Pages> CREATOR = new Parcelable.Creator<Pages>() {
		@Override
		public Pages createFromParcel(Parcel p) {
			return new Pages(p);
		}

		@Override
		public Pages[] newArray(int size) {
			return new Pages[size];
		}
	};

	public Pages() {
		scaled = false;
	}

	public final void addPage(Page page) {
		pages.add(page);
	}
	
	/**
	 * index must lie between 0 and the page count inclusive, otherwise ArrayList throws
	 * IndexOutOfBoundsException. setPage and removePage accept only 0 to count minus 1.
	 */
	public final void insertPage(int index, Page page) {
		pages.add(index, page);
	}
	
	public final void setPage(int index, Page page) {
		pages.set(index, page);
	}
	
	public final void removePage(int index) {
		pages.remove(index);
	}
	
	/**
	 * Returns early on a self-copy, because clearing pages first would empty the very list it is
	 * about to copy from. The Page objects are shared rather than duplicated, and scaled is not
	 * copied.
	 */
	public final void copyFrom(Pages other) {
		if (other == this) {
			return;
		}
		background = other.background;
		rows = other.rows;
		columns = other.columns;
		spacing = other.spacing;
		paddingLeft = other.paddingLeft;
		paddingTop = other.paddingTop;
		paddingRight = other.paddingRight;
		marginLeft = other.marginLeft;
		marginTop = other.marginTop;
		cellWidth = other.cellWidth;
		pages.clear();
		pages.addAll(other.pages);
	}

	public final int getPageCount() {
		return pages.size();
	}
	
	public final List<Page> getPages() {
		return pages;
	}
	
	/**
	 * True as soon as one page passes Page.isValid; false for an empty list.
	 */
	public final boolean hasValidPage() {
		for (Page page : pages) {
			if (page.isValid()) {
				return true;
			}
		}
		return false;
	}
	
	public final void copyBackground(Pages other) {
		background = other.background;
	}
	
	public final void setBackground(String background) {
		this.background = background;
	}
	
	/**
	 * Compares grid size, spacing and padding only. background, the margins and cellWidth do not
	 * take part.
	 */
	public final boolean sameLayout(Pages other) {
		if (rows != other.rows) {
			return false;
		}
		if (columns != other.columns) {
			return false;
		}
		if (spacing != other.spacing) {
			return false;
		}
		if (paddingLeft != other.paddingLeft) {
			return false;
		}
		if (paddingTop != other.paddingTop) {
			return false;
		}
		if (paddingRight != other.paddingRight) {
			return false;
		}
		return true;
	}
	public final void copyLayout(Pages other) {
		rows = other.rows;
		columns = other.columns;
		spacing = other.spacing;
		paddingLeft = other.paddingLeft;
		paddingTop = other.paddingTop;
		paddingRight = other.paddingRight;
	}

	/**
	 * Empties the items of each page but keeps the pages themselves, so getPageCount stays the
	 * same.
	 */
	public final void clearPages() {
		 for(Page page : pages) {
		 	page.clearItems();
		 }
	}
	
	@Override
	public boolean equals(Object obj) {
		// Pages are compared in order using Page.equals, and scaled does not take part.
		if (obj instanceof Pages) {
			Pages other = (Pages) obj;
			if (!StringUtil.isEqualsString(background, other.background)) {
				return false;
			}
			if (rows != other.rows) {
				return false;
			}
			if (columns != other.columns) {
				return false;
			}
			if (spacing != other.spacing) {
				return false;
			}
			if (marginLeft != other.marginLeft) {
				return false;
			}
			if(marginTop != other.marginTop) {
				return false;
			}
			if (cellWidth != other.cellWidth) {
				return false;
			}
			if (paddingLeft != other.paddingLeft) {
				return false;
			}
			if (paddingTop != other.paddingTop) {
				return false;
			}
			if (paddingRight != other.paddingRight) {
				return false;
			}
			if (!pages.equals(other.pages)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "background=" + background + " pages=" + pages;
	}
	
	/**
	 * When no page is valid, nothing is scaled and scaled stays false. Each page then scales
	 * itself, and Page.scaleLayout in turn skips pages that are not valid.
	 */
	public final void scaleLayout() {
		if (hasValidPage()) {
			cellWidth = LauncherNavigator.scaleToScreen(cellWidth);
			marginLeft = LauncherNavigator.scaleToScreen(marginLeft);
			marginTop = LauncherNavigator.scaleToScreen(marginTop);
			paddingLeft = LauncherNavigator.scaleToScreen(paddingLeft);
			paddingTop = LauncherNavigator.scaleToScreen(paddingTop);
			paddingRight = LauncherNavigator.scaleToScreen(paddingRight);
			rows = LauncherNavigator.scaleToScreen(rows);
			columns = LauncherNavigator.scaleToScreen(columns);
			spacing = LauncherNavigator.scaleToScreen(spacing);
			for (Page page : pages) {
				page.scaleLayout();
			}
			scaled = true;
		}
	}

	/** Each page takes its title from the content types (see Page.applyCategoryTitles). */
	public final void applyCategoryTitles(List<ContentType> types) {
		// Pages whose label matches no type keep their label.
		for (Page page : pages) {
			page.applyCategoryTitles(types);
		}
	}
}
