/*
 * Hosts a web page's fullscreen video outside the normal layout. When WebView hands over a custom
 * view, onShowCustomView records the view and its callback, hides the regular content, adds the
 * view to the video container and reports true to the listener. onHideCustomView undoes those
 * steps in turn and reports false. The fullscreen flag, the view and the callback are the state
 * the two methods share, and isVideoFullscreen exposes the flag.
 */
package app.core.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.belneno.juyuange.util.VideoEnabledWebView;

/**
 * Shows a page's fullscreen video: the video view goes into videoLayout, which shows while
 * nonVideoLayout hides, and the listener hears of each change.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggleFullscreenListener {
        void onToggleFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;

    private boolean isVideoFullscreen = false;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggleFullscreenListener listener;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setFullscreenListener(ToggleFullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        // MATCH_PARENT on both axes makes the video fill the whole video container.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (listener != null) listener.onToggleFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no video is showing, so a repeated hide neither removes views nor
        // notifies the listener a second time.
        if (!isVideoFullscreen) return;
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Telling WebView the custom view is gone lets the page leave its fullscreen state; the
        // callback is cleared just after, so it fires once per video.
        if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
        isVideoFullscreen = false;
        videoView = null;
        videoViewCallback = null;
        if (listener != null) listener.onToggleFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Without a loading view, WebView gets the platform default.
        if (loadingView == null) return super.getVideoLoadingProgressView();
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }
}
