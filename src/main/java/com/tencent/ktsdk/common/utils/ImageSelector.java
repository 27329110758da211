/*
 * Picks one image URL from a JSON object whose keys look like pic_ followed by width, a separator
 * and height. Each key's width and height are parsed, packed into one int and unpacked into an
 * ImageDescriptor. The list is sorted by width and binary-searched for target width 890 or 460,
 * chosen by image type. Fallbacks cover a missing match and an empty URL.
 */
package com.tencent.ktsdk.common.utils;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class ImageSelector 
{
	/**
	 * Width sits in the low 16 bits and height above them, so only widths up to 65535 unpack
	 * intact.
	 */
	public static final int WIDTH_MASK = 0xffff;
	public static final int HEIGHT_SHIFT = 16;
	public static final int SUITABLE_HORIZONTAL_BIGWIDTH = 890;
	public static final int SUITABLE_HORIZONTAL_SMALLWIDTH = 460;
	static final int MAX_COMPUTE_SCREEN_WIDTH = 1920;
	
	public static class ImageDescriptor
	{
		public int		width;
		public int		height;
		public String	imgUrl;
		
		public ImageDescriptor(int w, int h, String imUrl)
		{
			width = w;
			height = h;
			imgUrl = imUrl;
		}
	};
	
	public static String getSuitableImageUrl(JSONObject videoObj, int imageType)
	{		
		ArrayList<ImageDescriptor> imgList = new ArrayList<ImageDescriptor>();
		
		Iterator<?> it = videoObj.keys();
	    while (it.hasNext()) 
	    {		    	
	        String pickey = (String) it.next();
	        if (pickey.startsWith("pic_"))
	        {
	        	// Example: key pic_460x260 packs to 260<<16 | 460 = 17039820, which unpacks to
	        	// width 460 and height 260.
	        	Integer size = parsePicSize(pickey, 'x');
	        	if (size != null)
	        	{
	        		int width = size.intValue() & WIDTH_MASK;
	        		int height = size.intValue() >> HEIGHT_SHIFT;
	        		imgList.add(new ImageDescriptor(width, height, videoObj.optString(pickey)));
	        	}
	        }			    	        
	    }
	    
	    ImageDescriptor img = null;
	    
	    if(imgList.size() > 0) 
	    {
	    	img = getSuitableImage(imgList, imageType);
	    }
	    
		return img != null ? img.imgUrl : null;
	}
	
	public static String getSuitableImageUrl(JSONObject videoObj, char seprator)
	{		
		ArrayList<ImageDescriptor> imgList = new ArrayList<ImageDescriptor>();
		
		Iterator<?> it = videoObj.keys();
	    while (it.hasNext()) 
	    {		    	
	        String pickey = (String) it.next();
	        if (pickey.startsWith("pic_"))
	        {
	        	Integer size = parsePicSize(pickey, seprator);
	        	if (size != null)
	        	{
	        		int width = size.intValue() & WIDTH_MASK;
	        		int height = size.intValue() >> HEIGHT_SHIFT;
	        		imgList.add(new ImageDescriptor(width, height, videoObj.optString(pickey)));
	        	}
	        }			    	        
	    }
	    
	    ImageDescriptor img = null;
	    
	    if(imgList.size() > 0) 
	    {
	    	// This overload always uses type 3, target width 460; only the separator differs from
	    	// the overload above.
	    	img = getSuitableImage(imgList, 3);
	    }
	    
		return img != null ? img.imgUrl : null;
	}	

	/**
	 * 
	 * @param imgList
	 * @param imgType   1-宽度890 3-宽度460
 	 * @return
	 */
	public static ImageDescriptor getSuitableImage(ArrayList<ImageDescriptor> imgList, int imgType)
	{
		if(imgList == null || imgList.size() == 0)
		{
			throw new IllegalArgumentException();
		}
		
		ImageDescriptor matchImg = null;
		MtaSdkUtils.getScreenWidth();
		
		// Sorts the caller's list in place, ascending by width; the binary search depends on this
		// order.
		Collections.sort(imgList, new SortByWidth());
		
		if(1 == imgType)
		{
			matchImg = findSuitableFromSortList(imgList, SUITABLE_HORIZONTAL_BIGWIDTH);
		}
		else if(3 == imgType)
		{
			matchImg = findSuitableFromSortList(imgList, SUITABLE_HORIZONTAL_SMALLWIDTH);
		}
		
		// matchImg is null only for a type other than 1 or 3, because the search over a non-empty
		// list always returns an element; the narrowest image is then used.
		if(null == matchImg)
		{
			TVCommonLog.e("ImageSelector", "not find suitable img!!!!!");
			matchImg = imgList.get(0);
		}
		else if(TextUtils.isEmpty(matchImg.imgUrl) && imgList.size() > 1)
		{
			// An image without a URL is replaced by its wider neighbour, or by the narrower one
			// when it is the widest; that neighbour's URL is not checked again. indexOf finds it
			// by identity, since ImageDescriptor keeps Object.equals.
			int suitableIdx = imgList.indexOf(matchImg);
			if(suitableIdx == imgList.size() - 1)
			{
				--suitableIdx;
			}
			else
			{
				++suitableIdx;
			}
			matchImg = imgList.get(suitableIdx);
		}
		
		return matchImg;
	}
	
	/**
	 * Returns the exact width if found, else the last element probed, which sits next to the
	 * target's position but is not always the closer one. Example: widths 228, 496, 1000 with
	 * target 460 probe 496, then 228, and return 228.
	 */
	private static ImageDescriptor findSuitableFromSortList(ArrayList<ImageDescriptor> imgList, int targetWidth)
	{
		int start = 0;
		int end = imgList.size() - 1;
		int half = 0;
		ImageDescriptor targetImg = null;
		
		while(start <= end)
		{
			half = (start + end)/2;
			targetImg = imgList.get(half);
			if(targetImg.width == targetWidth)
			{
				break;
			}
			else if(targetImg.width > targetWidth)
			{
				end = half - 1;
			}
			else
			{
				start = half + 1;
			}
		}
		
		return targetImg;
	}
	
	private static Integer parsePicSize(String picKey, char separtion)
	{
		if(TextUtils.isEmpty(picKey))
		{
			return null;
		}
		
        // Width is the text between the first underscore and the first separator after it; height
        // is everything after that separator, so any trailing text makes parsing fail and the key
        // is skipped.
        int wxhStringStart = picKey.indexOf('_');
        int wxhStringWEnd = picKey.indexOf(separtion, wxhStringStart + 1);
        if (wxhStringStart == -1 || wxhStringWEnd == -1) 
        {
            return null;
	    }

        int width;
        int height;
        try
        {
        	width = Integer.valueOf(picKey.substring(wxhStringStart + 1, wxhStringWEnd));
        	height = Integer.valueOf(picKey.substring(wxhStringWEnd + 1));
        }
        catch(NumberFormatException e)
        {
        	e.printStackTrace();
        	return null;
        }	        
        
        return Integer.valueOf(height << HEIGHT_SHIFT | width);
	}
	
	static class SortByWidth implements Comparator<ImageDescriptor>
	{
		@Override
		public int compare(ImageDescriptor lhs, ImageDescriptor rhs) 
		{
			// Equal widths compare as 0, and Collections.sort is stable, so ties keep the order in
			// which the JSON keys were iterated.
			return lhs.width < rhs.width ? -1 : (lhs.width > rhs.width ? 1 : 0);
		}
	}

}
