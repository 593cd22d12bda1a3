// Stand-in for the ShareSDK sharing kit's OnekeyShare: a plain stand-in that records what show()
// was given. Tests read OnekeyShare.lastShown (a copy of the fields at the last show(), or null)
// and OnekeyShare.showCount; they may reset them.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public static volatile OnekeyShare lastShown;
	public static volatile int showCount;

	public boolean ssoDisabled;
	public String title;
	public String titleUrl;
	public String text;
	public String imageUrl;
	public String url;
	public String site;
	public String siteUrl;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		OnekeyShare copy = new OnekeyShare();
		copy.ssoDisabled = ssoDisabled;
		copy.title = title;
		copy.titleUrl = titleUrl;
		copy.text = text;
		copy.imageUrl = imageUrl;
		copy.url = url;
		copy.site = site;
		copy.siteUrl = siteUrl;
		lastShown = copy;
		showCount++;
	}
}
