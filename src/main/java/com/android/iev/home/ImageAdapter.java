/*
 * Feeds the home banner one image view per picture: getView returns the view at once, while a new
 * background thread downloads and decodes the picture and then posts the bitmap back to the view.
 */
package com.android.iev.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** 首页轮播图：每张图片在后台线程从地址加载 */
public class ImageAdapter extends BaseAdapter {

	private List<HomeModel.PicData> mList;
	private Context mContext;

	public ImageAdapter(List<HomeModel.PicData> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a fresh view and starts its own download.
		final ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		final String url = mList.get(position).getPic();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// The bitmap is handed over with post because views may only be changed on the
					// main thread; if decoding fails the bitmap is null and the view stays blank.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return imageView;
	}
}
