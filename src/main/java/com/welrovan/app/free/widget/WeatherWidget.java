/*
 * Desktop item that shows the current weather as an icon painted over a themed background, with
 * the temperature as its label. The composed image lives in the inherited icon bitmap and is
 * repainted only while needRefresh is set. updateWeather, which WeatherHandler calls for message
 * 4, sets that flag again, refreshes the title and clears the cached truncated label. The draw
 * methods lay out the icon and label inside the given rect, share drawWeather and
 * getTruncatedLabel, and record hitRect, while renderRotatedFrame caches one rotated rendering per
 * frame index. A tap requests an update and then opens the weather detail when a location is
 * known, or the city list once the city database is ready.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.welrovan.app.free.CityListActivity;
import com.welrovan.app.free.R;
import com.welrovan.app.free.SettingWeatherActivity;
import com.welrovan.app.free.WeatherDetailActivity;
import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

public class WeatherWidget extends DesktopItem {
	
	protected static String TAG = WeatherWidget.class.getSimpleName();
	/**
	 * Set by init and updateWeather and cleared by drawWeather only after a weather icon has been
	 * painted, so repainting repeats on each draw until one exists.
	 */
	private boolean needRefresh;
	/**
	 * Themed weather_bg bitmap, stretched to mask size under the weather icon.
	 */
	private Bitmap background;
	/**
	 * Created on the first refresh and reused after that.
	 */
	private DrawFilter drawFilter;
	/**
	 * Passed to CityNotifier.requestUpdate along with code 4, which WeatherHandler routes to
	 * updateWeather.
	 */
	private Handler handler;
	private CityInfo weather;
	private final int frameCount = 4;
	
	public WeatherWidget(Context context, ItemInfo info) {
		super(context, info);
		handler = new WeatherHandler(this);
		init(context);
	}
	
	/**
	 * Paints background and weather icon into icon, cleared first, at mask size and full opacity,
	 * then draws icon into rect with alpha.
	 */
	private void drawWeather(Canvas canvas, Rect rect, int alpha, float scale) {
		Log.e(TAG,"drawWeather mNeedRefresh="+needRefresh);
		// Composition runs only while a refresh is pending; otherwise the last composed icon is
		// drawn again.
		if (this.needRefresh) {
			weather = CityNotifier.getInstance().getWeather(context);
			// Paints straight into icon, so icon must be a mutable bitmap.
			Canvas cCanvas = new Canvas(icon);
			if (drawFilter == null) {
				drawFilter = new PaintFlagsDrawFilter(
						0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			}
			cCanvas.setDrawFilter(drawFilter);
			// CLEAR wipes every pixel, alpha included, so no earlier weather icon shows through.
			cCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Rect bounds = new Rect(0, 0, this.maskWidth, this.maskHeight);
			int w = this.maskWidth;
			int h = this.maskHeight;
			// bounds matches the mask rect, so left and top come out as 0; for a 96 px mask, 0 +
			// 48 - 48 = 0.
			int left = bounds.left + bounds.width() / 2 - this.maskWidth / 2;
			int top = bounds.top + bounds.height() / 2 - this.maskHeight / 2;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.argb(255, 255, 255, 255));
			
			int cornerRadius = DisplayUtils.getCornerRadius();
			cCanvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), 
					new Rect(left, top, left+w, top+h), paint);
			if (weather != null && weather.weatherIcon != null) {
				cCanvas.drawBitmap(weather.weatherIcon, new Rect(0, 0, 
						weather.weatherIcon.getWidth(), 
						weather.weatherIcon.getHeight()), new Rect(left , top, left
								+ w , top + h), paint);
			}
			
			
			// With no weather icon the refresh stays pending, so a later draw tries again.
			if (weather != null && weather.weatherIcon != null) {
				needRefresh = false;
			}
			Log.i("AdLoader", "needRefresh weather=>" + needRefresh);
		}
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), rect, paint);
	}
	
	private String formatTemperature(String temperature) {
		// A missing temperature is shown as N/A.
		if(temperature == null) {
			return "N/A";
		}
		int unit = PreferenceUtils.getInt(context, 
				SettingWeatherActivity.TEMPERATURE_UNIT_KEY, SettingWeatherActivity.UNIT_CELSIUS);
		// Any stored unit other than Fahrenheit, the Celsius default included, keeps the value as
		// given.
		if(unit != SettingWeatherActivity.UNIT_FAHRENHEIT) {
			
			return temperature + "℃";
		}
		// Converts by F = C * 1.8 + 32, truncated toward zero, so 21 gives 69.8 and shows as 69℉;
		// a non-integer string throws NumberFormatException.
		return (int)(Integer.parseInt(temperature) * 1.8 + 32) + "℉";
	}
	
	private void init(Context context) {
		maskWidth = DisplayUtils.getIconWidth();
		maskHeight = DisplayUtils.getIconHeight();
		background = ThemeManager.getInstance().getBitmap(R.drawable.weather_bg);
		// icon is replaced only when the superclass already set one: the old bitmap is recycled
		// and a blank mutable ARGB_8888 bitmap of mask size, shared with itemInfo, takes its
		// place.
		if (icon != null) {
			icon.recycle();
			icon = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			itemInfo.icon = icon;
		}
		// Forces the first draw to compose the icon.
		needRefresh = true;
		//weather
		weather = CityNotifier.getInstance().getWeather(this.context);
		// title becomes the formatted temperature, or the unknown-weather string when no reading
		// has a temperature.
		if (weather != null && weather.temperature != null) {
			title = formatTemperature(weather.temperature);
		} else {
			title = this.context.getResources().getString(R.string.unkown_weather);
		}
	}
	
	@Override
	protected Bitmap renderRotatedFrame(int frame) {
	
		// The cache gets one slot per rotation, so frame must be a valid index into rotations.
		if (frameCache == null) {
			frameCache = new Bitmap[rotations.length];
		}

		// Each frame is rendered once and then served from frameCache.
		if (frameCache[frame] == null) {
			
			float rotation = rotations[frame];

			// This local bounds shadows the field; it keeps the size but moves the origin to 0,0.
			Rect bounds = new Rect(0,0,this.bounds.width(),this.bounds.height());
			final Bitmap bitmap =  Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			// The pivot is chosen once, at random, while both values are 0, inside the middle half
			// of the frame; in a 200x200 frame each coordinate lands between 50 and 149, and later
			// frames reuse it.
			if (pivotX == 0 && pivotY == 0) {
				double offsetX =0;
				double offsetY =0;
				offsetX = Math.random()*bounds.width()/2.0f;
				offsetY = Math.random()*bounds.height()/2.0f;
				
				pivotX = (int) offsetX + bounds.width()/4;
				pivotY = (int) offsetY + bounds.height()/4;
			}

			// Everything drawn after this point rotates about the pivot.
			canvas.rotate(rotation, pivotX, pivotY);
			
			int textSize = super.textSize;
			Paint txtPaint = new Paint();
			txtPaint.setAntiAlias(true);
			txtPaint.setTextAlign(Paint.Align.CENTER);
			txtPaint.setTextSize(textSize);
			Paint.FontMetrics fm = txtPaint.getFontMetrics();
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			txtPaint.setColor(Color.WHITE);
			int w = icon.getWidth();
			int h = icon.getHeight();
			int txtHeight = (int) textHeight;
			int textX = bounds.width()/2;
			// The icon-plus-text block is centered vertically and the baseline sits half a text
			// height plus 20 px below the icon; with height 200, icon 96 and text 30, top is 37
			// and textY is 37 + 96 + 15 + 20 = 168.
			int textY = (bounds.height() - h - txtHeight)/2 + h + txtHeight/2 + 20;
			
			int left = bounds.width()/2 - w/2;
			int top = (bounds.height() - h -txtHeight)/2;
			
			int rMarkWidth = DisplayUtils.getMarkSize();
			int rMarkHeight = DisplayUtils.getMarkSize();
			int rMarkLeft = left - rMarkWidth / 2;
			int rMarkTop = top - rMarkHeight / 3;
			
			Matrix mMatrix = new Matrix();
			mMatrix.setRotate(rotation, w/2, h/2);
			mMatrix.postTranslate(left, top);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			
			// Drawn at full opacity; if needRefresh is set, this call also recomposes icon.
			drawWeather(canvas, new Rect(left, top, left + w, top + h), 255, 1);
			
			txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			String name = getTruncatedLabel(txtPaint);
			
			// Runs after the white color set above, so it may override that color.
			applyTextColor(txtPaint);
			canvas.drawText(name, textX, textY, txtPaint);

			// paint the frame into the cache
			frameCache[frame] = bitmap;
		}
	
		return frameCache[frame];
	}  
	
	/**
	 * @return	ellipsized icon label
	 */
	@Override
	public String getTruncatedLabel(Paint textPaint) {
		String label = null;
		
		// The cached label is reused until updateWeather or onTap clears it, and bounds must
		// already be set by a draw call.
		if (truncatedLabel != null) {
			label = truncatedLabel;
		} else {

			label = title;
			
			Rect textBounds = new Rect();
			textPaint.getTextBounds(label, 0, label.length(), textBounds);
			
			if (bounds.width() < textBounds.width()) { 
				// Keeps a share of characters in proportion to the width ratio; a 10-character
				// label 150 px wide in 120 px bounds gives 10 * 120 / 150 = 8, then 7 characters
				// plus "...".
				int truncateLength = (label.length()*bounds.width())/textBounds.width();
				// When the ratio rounds down to 0, the full label is returned and nothing is
				// cached.
				if (truncateLength == 0) return label;
				truncateLength = truncateLength - 1;
				label = label.substring(0, truncateLength) + "...";
				truncatedLabel = label;
			} else {
				truncatedLabel = label;
			}
		}
		
		return label;
	}
	
	@Override
	public void onTap(int x, int y) {
		// Taps are ignored while editing.
		if (callback.isEditing())
			return;
		AdStatistic.recordEvent("WEATHER_CLICK");
		LocationInfo li = LocationHelper.getInstance().getCurrentInfo(context);
		if (li != null) {
			Log.e("Location", "city=" + li.city + "||country=" + li.country);
		}
		// An update is requested on every tap, whichever screen opens next.
		CityNotifier.getInstance().requestUpdate(context, handler, 4);
		// The detail screen needs a known city and country, and li.city and li.country must be
		// non-null for these comparisons.
		if (li != null && !li.city.equals("Unknown") 
				&& !li.country.equals("Unknown")) {
			Intent i = new Intent(context, WeatherDetailActivity.class);
			context.startActivity(i);
			// Clears the cached label so the next draw measures title again.
			truncatedLabel = null;
			callback.lockTouch(this);
		} else {
			// With no known location the city list opens only once CityDatabase is ready;
			// otherwise the tap does nothing beyond the update request, and touch is not locked.
			if (CityDatabase.getInstance().isReady()) {
				Intent intent = new Intent(context, CityListActivity.class);
				context.startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Draw unselected state of DesktopItem
	 * 
	 * @param canvas	Canvas to draw to
	 * @param rect	Rect specifying item bounds & layout
	 */
	@Override
	public void drawNormal(Canvas canvas, Rect rect) {
		// Stores rect as bounds, which getTruncatedLabel and renderRotatedFrame read.
		bounds = rect;

		// set up text paint
		int textSize = super.textSize;
		Paint txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setTextSize(textSize * 1.1f);
		Paint.FontMetrics fm = txtPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		// Icon and text are enlarged by 10 percent, so a 96 px icon draws at (int) 105.6 = 105 px.
		int w = (int)(icon.getWidth() * 1.1f);
		int h = (int)(icon.getHeight() * 1.1f);
		// calculate positions
		int txtHeight = (int)textHeight;
		int textX = rect.left + rect.width()/2;
		int textY = rect.top + (rect.height() - h - txtHeight)/2 + h + txtHeight/2 + 20;
		
		int left = rect.left + rect.width()/2 - w/2;
		int top = rect.top + (rect.height() - h -txtHeight)/2;
		
		// The delete mark is also 1.1 times the mark size, centered on the icon's left edge and
		// sticking up by a third of its height.
		int rMarkWidth = (int) (DisplayUtils.getMarkSize() * 1.1f);
		int rMarkHeight = (int) (DisplayUtils.getMarkSize() * 1.1f);
		int rMarkLeft = left - rMarkWidth / 2;
		int rMarkTop = top - rMarkHeight / 3;
		
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(1.1f, 1.1f);
		mMatrix.postTranslate(left, top);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setAlpha(180);
		
		// Alpha 180 of 255 draws the icon at about 70 percent opacity.
		drawWeather(canvas, new Rect(left, top, left + w, top + h), 180, 1.1f);
		
		txtPaint.setColor(Color.WHITE);
		
		txtPaint.setAlpha(180);
		
		String name = getTruncatedLabel(txtPaint);
			
		applyTextColor(txtPaint);
		
		canvas.drawText(name, textX, textY, txtPaint);
		// The delete mark appears only for non-widget items whose systemFlag is not 1.
		if (type != TYPE_WIDGET && itemInfo.systemFlag != 1) {
			canvas.drawBitmap(deleteBitmap, new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()),new
					Rect(rMarkLeft, rMarkTop, rMarkLeft + rMarkWidth, rMarkTop + rMarkHeight), null);
		}
		// The badge is a red circle of mark size centered on the icon's right edge, one sixth of
		// the mark size below its top, with the count in 12 px white text nudged down by a third
		// of its height.
		if(badgeCount > 0){
			int rsWidth = DisplayUtils.getMarkSize();
			int rsHeight = DisplayUtils.getMarkSize();
			int rsLeft = left + w - rsWidth / 2;
			int rsTop = top - rsHeight / 3;
			Paint p1 = new Paint();
			p1.setColor(Color.RED);
			p1.setStyle(Style.FILL);
			canvas.drawCircle(rsLeft + rsWidth / 2, rsTop
					+ rsHeight / 2, rsWidth / 2, p1);
			
			Paint p2 = new Paint();
			p2.setTextSize(12);
			p2.setAntiAlias(true);
			p2.setTextAlign(Align.CENTER);
			p2.setColor(Color.WHITE);
			p2.setStyle(Style.FILL_AND_STROKE);
			Paint.FontMetrics fm2 = p2.getFontMetrics();
			float td = (float) Math.ceil(fm2.descent - fm2.ascent);
			canvas.drawText(String.valueOf(badgeCount), rsLeft + rsWidth / 2, rsTop
					+ rsHeight / 2 + td / 3, p2);
		}
		// hitRect covers the enlarged icon, so taps are tested against the 1.1x area.
		hitRect.left = left;
        hitRect.top = top;
		hitRect.right = hitRect.left + w;
		hitRect.bottom = hitRect.top + h;
	}
	
	
	/**
	 * Draw DesktopItem's icon bitmap with its markers and, optionally, its label
	 * 
	 * @param canvas	Canvas to draw to
	 * @param rect	Rect specifying icon bounds & layout
	 * @param drawLabel	true to draw the label
	 */
	@Override
	public void drawIcon(Canvas canvas, Rect rect, boolean drawLabel) {
		// Sizes the icon from DisplayUtils rather than from the bitmap. Sets hitRect and resets
		// animFrame to -1.
		bounds = rect;

		// set up text paint
		int textSize = super.textSize;
		Paint txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setTextSize(textSize);
		Paint.FontMetrics fm = txtPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		txtPaint.setColor(Color.WHITE);

		int w = DisplayUtils.getIconWidth();
		int h = DisplayUtils.getIconHeight();
		// calculate positions
		int txtHeight = (int)textHeight;
		int textX = rect.left + rect.width()/2;
		int textY = rect.top + (rect.height() - h - txtHeight)/2 + h + txtHeight/2 + 20;
		
		int left = rect.left + rect.width()/2 - w/2;
		int top = rect.top + (rect.height() - h -txtHeight)/2;		
		
		drawWeather(canvas, new Rect(left, top, left + w, top + h), 255, 1.0f);

		// do any highlighting or animation
		if(highlighted) {
			int rounding = DisplayUtils.getCornerRadius();
				Paint backgroundPaint = new Paint();
				backgroundPaint.setARGB(100, 0, 0, 0);
				RectF r = new RectF(left, top, left + w, top + h);
				canvas.drawRoundRect(r, rounding, rounding, backgroundPaint);
		}
		if(badgeCount > 0){
			int rsWidth = DisplayUtils.getMarkSize();
			int rsHeight = DisplayUtils.getMarkSize();
			int rsLeft = left + w - rsWidth / 2;
			int rsTop = top - rsHeight / 3;
			Paint p1 = new Paint();
			p1.setColor(Color.RED);
			p1.setStyle(Style.FILL);
			canvas.drawCircle(rsLeft + rsWidth / 2, rsTop
					+ rsHeight / 2, rsWidth / 2, p1);
			
			Paint p2 = new Paint();
			p2.setTextSize(12);
			p2.setAntiAlias(true);
			p2.setTextAlign(Align.CENTER);
			p2.setColor(Color.WHITE);
			p2.setStyle(Style.FILL_AND_STROKE);
			Paint.FontMetrics fm2 = p2.getFontMetrics();
			float td = (float) Math.ceil(fm2.descent - fm2.ascent);
			canvas.drawText(String.valueOf(badgeCount), rsLeft + rsWidth / 2, rsTop
					+ rsHeight / 2 + td / 3, p2);
			// The highlight darkens the badge circle as well.
			if(highlighted){
				int rounding = DisplayUtils.getCornerRadius();
				Paint backgroundPaint = new Paint();
				backgroundPaint.setARGB(100, 0, 0, 0);
				canvas.drawCircle(rsLeft + rsWidth / 2, rsTop
						+ rsHeight / 2, rsWidth / 2, backgroundPaint);
			}
		}
		
		// draw label, if appropriate
		if(drawLabel) {
			String name = getTruncatedLabel(txtPaint);

			applyTextColor(txtPaint);
			
			canvas.drawText(name, textX, textY, txtPaint);
		}
		hitRect.left = left;
        hitRect.top = top;
		hitRect.right = hitRect.left + w;
		hitRect.bottom = hitRect.top + h;
		animFrame = -1;
	}
	
	public boolean hasWeather() {
		// True only for a reading that has a temperature; a reading without one counts as no
		// weather.
		if(weather != null && weather.temperature != null)
			return true;
		return false;
	}
	
	public void updateWeather() {
		Log.e(TAG, "updateWeather");
		// Marks the icon for recomposition and drops the cached label, since title changes below.
		needRefresh = true;
		truncatedLabel = null;
		//weather
		weather = CityNotifier.getInstance().getWeather(context);
		// A null reading shows the unknown-weather string, while a reading with a null temperature
		// shows N/A through formatTemperature.
		if (weather == null) {
			title = context.getResources().getString(R.string.unkown_weather);
		} else { title = formatTemperature(weather.temperature); }
		Log.e(TAG, "updateWeather  title="+title);
		invalidateBounds();
	}
	
	@Override
	public void drawScaled(Canvas canvas, Rect rect) {
		// Lays out the icon like drawNormal, but at 1.0 scale and with no label, badge or delete
		// mark drawn; only the icon at alpha 180 and hitRect are updated.
		bounds = rect;
		
		// The filter is set on the caller's canvas and stays in place after this method returns.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(
				0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		int textSize = super.textSize;
		//set up text paint
		Paint txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setTextSize(textSize*1.0f);
		Paint.FontMetrics fm = txtPaint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		
		int w = (int)(icon.getWidth() * 1.0f);
		int h = (int)(icon.getHeight() * 1.0f);
		
		int txtHeight = (int)textHeight;
		int textX = rect.left + rect.width()/2;
		int textY = rect.top + (rect.height() - h - txtHeight)/2 + h + txtHeight/2 + 20;
		
		int left = rect.left + rect.width()/2 - w/2;
		int top = rect.top + (rect.height() - h -txtHeight)/2;
		
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(1.0f, 1.0f);
		mMatrix.postTranslate(left, top);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setAlpha(180);
		drawWeather(canvas, new Rect(left, top, left + w, top + h), 180, 1.0f);

		txtPaint.setColor(Color.WHITE);
		
		txtPaint.setAlpha(180);
			
		hitRect.left = left;
        hitRect.top = top;
		hitRect.right = hitRect.left + w;
		hitRect.bottom = hitRect.top + h;
	}
	
}
