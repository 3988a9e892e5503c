/*
 * Holds the home page answer from the server: field names match its keys, such as picdata,
 * newsdata and news_url, and each nested class carries one list entry.
 */
package com.android.iev.home;

import java.util.List;

/** 首页数据：轮播图片、新闻和三个页面地址 */
public class HomeModel {

	/**
	 * The lists can arrive empty; the home page then shows no banners and a blank news line.
	 */
	private List<PicData> picdata;
	private List<NewsData> newsdata;
	private String news_url;
	private String shpping_url;
	private String sj_url;

	public List<PicData> getPicdata() {
		return picdata;
	}

	public List<NewsData> getNewsdata() {
		return newsdata;
	}

	public String getNews_url() {
		return news_url;
	}

	public String getShpping_url() {
		return shpping_url;
	}

	public String getSj_url() {
		return sj_url;
	}

	public static class PicData {
		private String pic;

		public String getPic() {
			return pic;
		}
	}

	public static class NewsData {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
