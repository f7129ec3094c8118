/*
 * Lays out activity.items as a list whose rows alternate between two pictures and three pictures,
 * so each pair of rows covers five items. getCount turns the item count into a row count, and
 * getItemViewType gives the two row shapes separate recycle pools. getView maps a row position to
 * its item indexes and hides slots past the end. For each item it records the thumbnail view in
 * activity.cache under its smallPicUrl and asks the shared ImageLoader to fetch it through
 * loadCallback.
 */
package com.welrovan.app.free;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welrovan.app.free.data.WallpaperItem;

class WallpaperFallAdapter extends BaseAdapter {
    final WallpaperFallActivity activity;
    WallpaperFallAdapter(WallpaperFallActivity theActivity){
    	activity = theActivity;
    }
	@Override
	public int getCount() {
		Log.e("mWallpaperList", "size()++++++=" + activity.items.size());
		if (activity.items == null || activity.items.size() == 0)
			return 0;
		// A single item needs one two-slot row.
		if (activity.items.size() == 1)
			return 1;
		// For example, 5 items give 4/5 = 0 and 5 - 0 = 5, so 2 rows. 6 items give 5/5 = 1 and 6 -
		// 5 = 1 < 3, so 3 rows; 2 items give 2 < 3, so 1 row.
		int subSize = activity.items.size() - 1;
		if (activity.items.size() - (subSize / 5) * 5 < 3)
			return (subSize / 5) * 2 + 1;
		else
			return (subSize / 5) * 2 + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row shapes: even positions use the two-slot layout and odd positions the
		// three-slot layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Because the type follows position parity, a recycled convertView always has the layout
		// and holder class this branch expects.
		return position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FallRowOddViewHolder oddHolder = null;
		FallRowEvenViewHolder evenHolder = null;

		if (convertView == null) {
			// position != 0 && position % 2 != 0 is simply "position is odd".
			if (position != 0 && position % 2 != 0) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_wall_paper_fall_2, null);

				oddHolder = new FallRowOddViewHolder(this);
				oddHolder.imageLeft = (ImageView) convertView
						.findViewById(R.id.img_main_1);
				oddHolder.imageMiddle = (ImageView) convertView
						.findViewById(R.id.img_main_2);
				oddHolder.imageRight = (ImageView) convertView
						.findViewById(R.id.img_main_3);
				convertView.setTag(oddHolder);
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_wall_paper_fall_1, null);

				evenHolder = new FallRowEvenViewHolder(this);
				evenHolder.imageLeft = (ImageView) convertView
						.findViewById(R.id.img_main_1);
				evenHolder.imageRight = (ImageView) convertView
						.findViewById(R.id.img_main_2);
				convertView.setTag(evenHolder);
			}
		} else {
			if (position != 0 && position % 2 != 0) {
				oddHolder = (FallRowOddViewHolder) convertView.getTag();
			} else {
				evenHolder = (FallRowEvenViewHolder) convertView.getTag();
			}
		}

		// The loader is created on the first bind and then shared by every row.
		if (activity.imageLoader == null) {
			activity.imageLoader = new ImageLoader();
		}

		// A slot past the end of the list is hidden, so a recycled row shows no earlier item.
		ImageView[] slots = oddHolder != null
				? new ImageView[] {oddHolder.imageLeft, oddHolder.imageMiddle, oddHolder.imageRight}
				: new ImageView[] {evenHolder.imageLeft, evenHolder.imageRight};
		// The pair of rows starts at (position / 2) * 5, and the odd row skips the even row's two
		// items. For example, position 3 gives 1 * 5 + 2 = 7, so slots show items 7, 8 and 9.
		// Position 2 gives 5, so slots show items 5 and 6.
		int first = position / 2 * 5 + (oddHolder != null ? 2 : 0);
		for (int i = 0; i < slots.length; i++) {
			slots[i].setVisibility(first + i < activity.items.size() ? View.VISIBLE : View.INVISIBLE);
		}

		if (position != 0 && position % 2 != 0) {
			// Each slot is bound only when its index is inside the list; slots past the end were
			// already hidden above.
			if (position / 2 * 5 + 2 < activity.items.size()) {
				WallpaperItem item = (WallpaperItem) activity.items.get(position / 2 * 5 + 2);
				// The item is stored in the tag so WallpaperFallImageCallback can check the
				// arriving URL and the click listener can read the item.
				oddHolder.imageLeft.setTag(item);
				// The loading image is shown until the real thumbnail arrives, so a recycled slot
				// does not flash an earlier picture.
				oddHolder.imageLeft.setImageResource(R.drawable.loading_img);

				if (item != null) {
					// cache keeps one view per URL, so a later bind of the same URL replaces the
					// earlier view as the target.
					activity.cache.put(item.smallPicUrl, oddHolder.imageLeft);
					activity.imageLoader.loadImage(item.smallPicUrl,
							activity.loadCallback);
					oddHolder.imageLeft
							.setOnClickListener(activity.clickListener);
				}
			}

			if (position / 2 * 5 + 3 < activity.items.size()) {
				WallpaperItem item = (WallpaperItem) activity.items.get(position / 2 * 5 + 3);
				oddHolder.imageMiddle.setTag(item);
				oddHolder.imageMiddle.setImageResource(R.drawable.loading_img);
				if (item != null) {
					activity.cache.put(item.smallPicUrl, oddHolder.imageMiddle);
					activity.imageLoader.loadImage(item.smallPicUrl,
							activity.loadCallback);
					oddHolder.imageMiddle
							.setOnClickListener(activity.clickListener);
				}

			}

			if (position / 2 * 5 + 4 < activity.items.size()) {
				WallpaperItem item = (WallpaperItem) activity.items.get(position / 2 * 5 + 4);
				oddHolder.imageRight.setTag(item);
				oddHolder.imageRight.setImageResource(R.drawable.loading_img);
				if (item != null) {
					activity.cache.put(item.smallPicUrl, oddHolder.imageRight);
					activity.imageLoader.loadImage(item.smallPicUrl,
							activity.loadCallback);
					oddHolder.imageRight
							.setOnClickListener(activity.clickListener);
				}

			}

		} else {
			// For an even position, (position + 1) / 2 equals position / 2. For example, position
			// 4 gives 5 / 2 = 2, so the row starts at item 10.
			if ((position + 1) / 2 * 5 + 0 < activity.items.size()) {
				WallpaperItem item = (WallpaperItem) activity.items.get((position + 1) / 2 * 5
						+ 0);
				evenHolder.imageLeft.setTag(item);
				evenHolder.imageLeft.setImageResource(R.drawable.loading_img);
				if (item != null) {
					activity.cache.put(item.smallPicUrl, evenHolder.imageLeft);
					activity.imageLoader.loadImage(item.smallPicUrl,
							activity.loadCallback);
					evenHolder.imageLeft
							.setOnClickListener(activity.clickListener);
				}
			}
			if ((position + 1) / 2 * 5 + 1 < activity.items.size()) {
				WallpaperItem item = (WallpaperItem) activity.items.get((position + 1) / 2 * 5
						+ 1);
				evenHolder.imageRight.setTag(item);
				evenHolder.imageRight.setImageResource(R.drawable.loading_img);

				if (item != null) {
					activity.cache.put(item.smallPicUrl, evenHolder.imageRight);
					activity.imageLoader.loadImage(item.smallPicUrl,
							activity.loadCallback);
					evenHolder.imageRight
							.setOnClickListener(activity.clickListener);
				}

			}
		}

		return convertView;
	}

}
