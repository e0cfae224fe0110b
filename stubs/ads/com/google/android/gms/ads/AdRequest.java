// 広告サービスの代用品 (stand-in): AdView.loadAd に渡すだけの空の広告リクエスト。
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
