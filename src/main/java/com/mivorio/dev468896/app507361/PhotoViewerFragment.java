/*
 * Each page is created through newInstance, which stores the path, title, caption and caption
 * visibility in the fragment's arguments so they survive recreation; the loader lives only in a
 * field. onCreateView fills the texts from those arguments and asks the loader for the photo,
 * which the callback sets on the ImageView. setCaptionsVisible writes the new visibility back into
 * the arguments before touching any view, so a page whose view is created later starts in the
 * right state.
 */
package com.mivorio.dev468896.app507361;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a gallery: the photo from the app's assets, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private AssetImageLoader loader;
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, AssetImageLoader loader)
    {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(arguments);
        // The loader is not in the bundle, so a fragment re-created from its arguments comes back
        // with a null loader, which onCreateView replaces.
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(CAPTION));
        captionView = view.findViewById(R.id.photo_caption);
        // Visibility comes from the arguments, so it reflects the last setCaptionsVisible call
        // even if that call came before this view existed.
        captionView.setVisibility(getArguments().getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        // registerForContextMenu makes a long press on the photo open the activity's context menu.
        registerForContextMenu(photo);
        if (loader == null)
        {
            // A page restored by the pager after its activity was recreated has lost its loader.
            loader = AssetImageLoader.create(getActivity());
        }
        // The listener captures this inflation's final photo view, so the drawable always goes to
        // the ImageView created above.
        loader.load(getArguments().getString(PATH), new AssetImageLoader.ImageLoadListener()
        {
            @Override
            public void onImageLoaded(BitmapDrawable drawable)
            {
                photo.setImageDrawable(drawable);
            }
        });
        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean animate)
    {
        // Written first so that a later onCreateView reads the new value; getArguments must be
        // non-null, which holds for fragments made through newInstance.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionView == null)
        {
            // Before onCreateView has run, only the stored argument changes.
            return;
        }
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate)
        {
            // A 300 ms fade from transparent to opaque when showing, and the reverse when hiding.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionView.startAnimation(fade);
        }
    }
}
