/*
 * Holds one news item's title, images, type, time, view count and body, and turns them into an
 * Android Parcel and back through CREATOR. writeToParcel and createFromParcel must handle the same
 * fields in the same order.
 */
package com.belmevan.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevan.sbase.BaseBean;

public class NewsDetailBean extends BaseBean implements Parcelable
{
	
	public String title;
	public String images[];
	public String newsType;
	/**
	 * These defaults apply only to beans built directly; createFromParcel overwrites all three
	 * with whatever was written, null included.
	 */
	public String newsTime = "0000-00-00";
	public String showCount = "0";
	public String content = "0";
	
	
	
	public NewsDetailBean()
	{
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(title);
		// Null and empty arrays are both written as count 0, so both come back as a null images
		// field.
		if(null != images && images.length > 0)
		{
			dest.writeInt(images.length);
			dest.writeStringArray(images);
		}else
		{
			dest.writeInt(0);
		}
		dest.writeString(newsType);
		dest.writeString(newsTime);
		dest.writeString(showCount);
		dest.writeString(content);
		
	}
	
	public static final Creator<NewsDetailBean> CREATOR = new Creator<NewsDetailBean>()
	{
		
		@Override
		public NewsDetailBean[] newArray(int size)
		{
			return new NewsDetailBean[size];
		}
		
		@Override
		public NewsDetailBean createFromParcel(Parcel source)
		{
			NewsDetailBean bean = new NewsDetailBean();
			bean.title = source.readString();
			// The count comes before the array, and readStringArray fills the array only after it
			// has been sized to that count.
			int size =  source.readInt();
			if(size > 0 )
			{
				bean.images = new String[size];
				source.readStringArray(bean.images);
			}
			bean.newsType = source.readString();
			bean.newsTime = source.readString();
			bean.showCount = source.readString();
			bean.content = source.readString();
			return bean;
		}
	};
	
}
