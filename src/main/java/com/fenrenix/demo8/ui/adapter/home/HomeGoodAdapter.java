/*
 * Lays out goods two per row: row n shows items 2n and 2n+1 from one flat list, so the row count
 * is half the item count rounded up. resetData replaces the items. initData always fills the left
 * cell, and fills the right cell only when a second item exists. Each cell's click opens
 * GoodContentAct with that item's title and its id as text.
 */
package com.fenrenix.demo8.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.GoodEntity;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;
import com.fenrenix.library.util.Lg;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodAdapter extends LibraryBaseAdapter {

	private List<GoodEntity> list = new ArrayList<GoodEntity>();

	private Activity context;

	public HomeGoodAdapter(Activity context) {
		this.context = context;
	}

	public void resetData(List<GoodEntity> goodEntityList) {
		list.clear();
		list.addAll(goodEntityList);
		notifyDataSetChanged();
	}

	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_good, null);
	}

	@Override
	public void initData(int position, View convertView, ViewGroup parent) {

		RelativeLayout adapter_good_layout1 = (RelativeLayout) convertView.findViewById(R.id.adapter_good_layout1);
		RelativeLayout adapter_good_layout2 = (RelativeLayout) convertView.findViewById(R.id.adapter_good_layout2);

		ImageView adapter_good_img1 = (ImageView) convertView.findViewById(R.id.adapter_good_img1);
		ImageView adapter_good_img2 = (ImageView) convertView.findViewById(R.id.adapter_good_img2);

		TextView adapter_good_title1 = (TextView) convertView.findViewById(R.id.adapter_good_title1);
		TextView adapter_good_title2 = (TextView) convertView.findViewById(R.id.adapter_good_title2);
		// Pressed state is cleared on both titles so a reused row does not keep a pressed look.
		adapter_good_title1.setPressed(false);
		adapter_good_title2.setPressed(false);

		// Here position is the row index. Example: row 2 reads item 4 for the left cell.
		GoodEntity goodEntity = getItem(position * 2);

		ImageLoading.getInstance().downLoadImage(adapter_good_img1, goodEntity.thumb, R.drawable.common_bk_loga, 280);
		adapter_good_title1.setText(goodEntity.title);

		// The tag holds the flat item index, not the row index, so the click handler reads the
		// right item.
		adapter_good_layout1.setTag(position * 2);
		adapter_good_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = (Integer) v.getTag();
				GoodEntity goodEntity = getItem(temp);

				Intent intent = new Intent(context, GoodContentAct.class);
				intent.putExtra(GoodContentAct.TITLE, goodEntity.title);
				intent.putExtra(GoodContentAct.CONTENT_ID, goodEntity.id+"");
				Lg.d("============", "topic===="+goodEntity.id);
				context.startActivity(intent);
			}
		});

		// Example: with 5 items, row 2 gives index 5, which is past the last index 4, so the right
		// cell is hidden.
		if ((position * 2) + 1 <= list.size() - 1) {
			adapter_good_layout2.setVisibility(View.VISIBLE);
			GoodEntity goodEntity1 = getItem((position * 2) + 1);
			ImageLoading.getInstance().downLoadImage(adapter_good_img2, goodEntity1.thumb, R.drawable.common_bk_loga, 280);
			adapter_good_title2.setText(goodEntity1.title);

			adapter_good_layout2.setTag((position * 2) + 1);
			adapter_good_layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int temp = (Integer) v.getTag();
					GoodEntity goodEntity = getItem(temp);

					Intent intent = new Intent(context, GoodContentAct.class);
					intent.putExtra(GoodContentAct.TITLE, goodEntity.title);
					intent.putExtra(GoodContentAct.CONTENT_ID, goodEntity.id+"");
					context.startActivity(intent);
				}
			});

		} else {
			// INVISIBLE keeps the cell's space in the layout, unlike GONE.
			adapter_good_layout2.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public int getCount() {
		// Rounds up: 5 items give (5+1)/2 = 3 rows, 4 items give 2, and an empty list gives 0.
		return ((list.size() % 2) == 0) ? (list.size() / 2) : ((list.size() + 1) / 2);
	}

	@Override
	public GoodEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, not an item index.
		return position;
	}

}
