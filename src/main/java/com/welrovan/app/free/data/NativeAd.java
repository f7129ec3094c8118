/*
 * Plain holder for one parsed ad: parseAds fills its fields, and AdEventTask reads the event URLs
 * to ping. Sizes and aspect ratios are kept as the strings found in the JSON. rating and beaconUrl
 * are not set by parseAds, and toString prints every field.
 */
package com.welrovan.app.free.data;

public class NativeAd
{
	public String title;
	public String description;
	public String landingUrl;
	public String cta;
	public double rating;
	public String iconWidth;
	public String iconHeight;
	public String iconUrl;
	public String iconAspectRatio;
	public String screenshotsWidth;
	public String screenshotsHeight;
	public String screenshotsUrl;
	public String screenshotsAspectRatio;
	public String landingPage;
	public String beaconUrl;
	public String eventUrl1;
	/**
	 * Null when the reply had fewer tap URLs; AdEventTask pings only the ones that are set.
	 */
	public String eventUrl8_1;
	public String eventUrl8_2;
	public String eventUrl8_3;
	public String eventUrl18;
	public String eventUrl120;
	
	@Override
	public String toString()
	{
		return "InMobiAd [title=" + title + ", description=" + description + ", landingURL=" + landingUrl + ", cta=" + cta
				+ ", rating=" + rating + ", icon_width=" + iconWidth + ", icon_height=" + iconHeight + ", icon_url="
				+ iconUrl + ", icon_aspectRatio=" + iconAspectRatio + ", screenshots_width=" + screenshotsWidth
				+ ", screenshots_height=" + screenshotsHeight + ", screenshots_url=" + screenshotsUrl
				+ ", screenshots_aspectRatio=" + screenshotsAspectRatio + ", landingPage=" + landingPage
				+ ", beaconUrl=" + beaconUrl + ", url_ET_1=" + eventUrl1 + ", url_ET_8_1=" + eventUrl8_1 + ", url_ET_8_2=" + eventUrl8_2 + ", url_ET_8_3=" + eventUrl8_3
				+ ", url_ET_18=" + eventUrl18 + ", url_ET_120=" + eventUrl120 + "]";
	}
}
