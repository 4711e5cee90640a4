package com.mivorio.dev468896.app507361;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

/*!
    \brief Provides an implementation of a Glide processing configuration
           class
    */
public class GlideConfiguration implements GlideModule
{

    /*!
     Configures the way Glide will process requests for the application

     @param context The application's context
     @param builder The instance of the builder to be used to configure Glide
                    processing
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder)
    {
        // PREFER_ARGB_8888 keeps full 32-bit colour, at 4 bytes per decoded pixel.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }

    @Override
    public final void registerComponents(Context context, Glide glide)
    {
    }

}
