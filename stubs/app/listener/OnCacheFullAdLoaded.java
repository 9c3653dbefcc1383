// Stand-in for the maker's ad SDK (not served anywhere): callback for a cached full-screen ad.
package app.listener;

public interface OnCacheFullAdLoaded {
    void onCacheFullAd();
}
