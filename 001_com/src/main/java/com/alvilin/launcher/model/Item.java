/*
 * Wraps one tile's ItemData together with an integer type tag, so that reading a Parcel restores
 * the right subclass. Writing puts the tag first and then the data's own fields. Reading takes the
 * tag and hands the rest to the matching CREATOR, so each tag in the switch must pair with the
 * same class as in the tag-choosing constructor. isValid requires a known tag, present data and a
 * true data.hasSize().
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.Logger;

public class Item implements Data {

    public int type = -1;
    public ItemData data;

    protected Item(Parcel in) {
        type = in.readInt();
        switch (type) {
            // Each case must pair with the tag that the ItemData constructor assigns to that
            // class; a mismatch would parse one class's fields with another class's reader.
            case 8194:
                data = ImageData.CREATOR.createFromParcel(in);
                break;
            case 8195:
                data = CombData.CREATOR.createFromParcel(in);
                break;
            case 8196:
                data = AppsData.CREATOR.createFromParcel(in);
                break;
            case 8197:
                data = AppData.CREATOR.createFromParcel(in);
                break;
            case 12290:
                data = SubjectListData.CREATOR.createFromParcel(in);
                break;
            case 8193:
                data = TvData.CREATOR.createFromParcel(in);
                break;
            case 8202:
                data = CategoryData.CREATOR.createFromParcel(in);
                break;
            case 8199:
                data = PlayHistoryData.CREATOR.createFromParcel(in);
                break;           
            case 12291:
                data = FavData.CREATOR.createFromParcel(in);
                break;
            case 12292:
                data = WeixinData.CREATOR.createFromParcel(in);
                break;
            case 12293:
                data = UpgradeData.CREATOR.createFromParcel(in);
                break;
            default:
            	// Unknown tags, including -1, give null data, and nothing after the tag is read
            	// from the parcel.
            	data = null;
            	Logger.d("Item", "Unsupport category: " + type);
                break;
        }
    }

    public Item(ItemData i) {
        int ty = -1;
        // Subclasses are tested before their parents: FavData before ImageData, and CategoryData
        // and AppsData before CombData, because each extends the later class. A CategoryData
        // therefore gets 8202, not 8195. Null, or a class no branch matches, keeps -1.
        if (null != i) {
        	if(i instanceof TvData){
        		ty = 8193;
        	}else if(i instanceof FavData){
        		ty = 12291;
        	}else if(i instanceof WeixinData){
        		ty = 12292;
        	}else if(i instanceof UpgradeData){
        		ty = 12293;
        	}else if (i instanceof ImageData) {
                ty = 8194;
            }else if(i instanceof PlayHistoryData){
            	ty = 8199;
            }else if(i instanceof CategoryData){
            	ty = 8202;
            }else if (i instanceof AppsData) {
                ty = 8196;
            } else if (i instanceof AppData) {
                ty = 8197;
            } else if(i instanceof SubjectListData){
        		ty = 12290;
        	}else if (i instanceof CombData) {
                ty = 8195;
            }
        }
        type = ty;
        data = i;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // With tag -1 only the tag is written, which matches the reader's default branch, where
        // nothing more is read.
        if (type != -1) {
            data.writeToParcel(dest, flags);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Item) {
            Item other = (Item) o;
            // Two items with the same tag and null data are equal.
            return type == other.type
                    && (data == null ? other.data == null
                            : data.equals(other.data));
        }
        return false;
    }

    public final boolean isValid() {
        return type != -1
                && data != null
                && data.hasSize();
    }
    
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator() {
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Item[size];
        }
    };
}
