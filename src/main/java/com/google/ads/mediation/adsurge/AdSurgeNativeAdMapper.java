/*
 * Maps a loaded AdSurge native ad onto a mediation NativeAdMapper and binds it to the views the
 * publisher renders. The constructor copies text assets, the icon URL, a media view and any
 * AdChoices view, and takes over click and impression handling so the SDK reports them. trackViews
 * finds or inserts a NativeAdView inside the container and registers the asset views with it and
 * with the SDK. untrackView undoes an inserted wrapper and clears the state that trackViews
 * stored.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsurge.adn.ads.nativead.Image;
import com.adsurge.adn.ads.nativead.MediaView;
import com.adsurge.adn.ads.nativead.NativeAd;
import com.adsurge.adn.ads.nativead.NativeAdView;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSurgeNativeAdMapper extends NativeAdMapper {
    /**
     * The same SDK object the loader loaded; registration in trackViews goes through it.
     */
    private final NativeAd nativeAd;

    private MediaView mediaView;
    private NativeAdView nativeAdView;
    /**
     * Container from the last trackViews call; untrackView moves children back into it.
     */
    private ViewGroup wrapper;

    /**
     * True only when trackViews had to create the NativeAdView itself, so untrackView knows to
     * unwrap.
     */
    private boolean hasWrapper = false;

    public AdSurgeNativeAdMapper(Context context, NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        setHeadline(nativeAd.getHeadline());
        setBody(nativeAd.getBody());
        setCallToAction(nativeAd.getCallToAction());

        Image icon = nativeAd.getIcon();
        // The icon is set only when it has a URL; it is passed with scale 1 and no drawable.
        if (icon != null && icon.getUrl() != null) {
            AdSurgeNativeImage nativeImage = new AdSurgeNativeImage(icon.getUrl(), 1f);
            setIcon(nativeImage);
        }

        // An empty image list is set, so no main images are offered; media goes through the
        // MediaView instead.
        List<com.google.android.gms.ads.nativead.NativeAd.Image> images = new ArrayList<>();
        setImages(images);

        mediaView = new MediaView(context);
        setMediaView(mediaView);
        setHasVideoContent(nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent());

        if (nativeAd.getAdChoicesView() != null) {
            ViewGroup adChoicesContainer = new FrameLayout(context);
            adChoicesContainer.addView(nativeAd.getAdChoicesView());
            setAdChoicesContent(adChoicesContainer);
        }

        // With both overrides on, clicks and impressions come from the SDK via
        // registerViewForInteraction and the loader's listener, not from the mediation layer.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(View container, Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
        // Merges both maps so the lookups below find a view whatever its clickability; for a key
        // in both maps, the non-clickable view wins.
        Map<String, View> assetViews = new HashMap<>(clickableAssetViews);
        assetViews.putAll(nonClickableAssetViews);

        // The container is cast to ViewGroup, so a plain View here would throw.
        ViewGroup wrapper = (ViewGroup) container;
        NativeAdView nativeAdView = null;

        // Reuses the first direct child that is already a NativeAdView, in which case no views are
        // reparented.
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View child = wrapper.getChildAt(i);
            if (child instanceof NativeAdView) {
                nativeAdView = (NativeAdView) child;
                break;
            }
        }

        if (nativeAdView == null) {
            nativeAdView = new NativeAdView(wrapper.getContext());
            hasWrapper = true;

            // Children are copied to a list first because removing them while indexing would shift
            // positions and skip views.
            List<View> viewsToDetach = new ArrayList<>();

            for (int i = 0; i < wrapper.getChildCount(); i++) {
                viewsToDetach.add(wrapper.getChildAt(i));
            }

            for (View v : viewsToDetach) {
                wrapper.removeView(v);
                // Only views the removal actually detached are moved, since addView rejects a view
                // that still has a parent.
                if (v.getParent() == null) {
                    nativeAdView.addView(v);
                }
            }
        }

        // AdMob asset keys: 3001 headline, 3004 body, 3003 icon, 3002 call to action
        View headlineView = assetViews.get("3001");
        if (headlineView != null) {
            nativeAdView.setHeadLineView(headlineView);
        }

        View bodyView = assetViews.get("3004");
        if (bodyView != null) {
            nativeAdView.setBodyView(bodyView);
        }

        View iconView = assetViews.get("3003");
        if (iconView != null) {
            nativeAdView.setIconView(iconView);
        }

        View callToActionView = assetViews.get("3002");
        if (callToActionView != null) {
            nativeAdView.setCallToActionView(callToActionView);
        }

        // The media view made in the constructor is bound every time, even when no asset key maps
        // to it.
        nativeAdView.setMediaView(mediaView);

        List<View> clickableViewList = new ArrayList<>(clickableAssetViews.values());
        // Only clickable asset views are passed as click targets, with the NativeAdView as the
        // registered root.
        nativeAd.registerViewForInteraction(nativeAdView, clickableViewList);

        if (hasWrapper) {
            // The created NativeAdView fills the container in place of the children it now holds.
            wrapper.addView(nativeAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        this.nativeAdView = nativeAdView;
        this.wrapper = wrapper;
    }

    @Override
    public void untrackView(View view) {
        if (hasWrapper && nativeAdView != null && wrapper != null) {
            // Moves children back in their original order by always taking index 0, then removes
            // the emptied wrapper.
            while (nativeAdView.getChildCount() > 0) {
                View child = nativeAdView.getChildAt(0);
                nativeAdView.removeViewAt(0);
                wrapper.addView(child);
            }

            wrapper.removeView(nativeAdView);
        }

        // Reset regardless of the branch above, so the next trackViews starts fresh.
        nativeAdView = null;
        wrapper = null;
        hasWrapper = false;
    }
}
