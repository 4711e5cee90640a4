package com.mivorio.dev468896.app507361;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/*!
    \brief Provides an implementation of a Glide processing configuration
           class
    */
public class GlideConfiguration implements a
{

    /*!
     Configures the way Glide will process requests for the application

     @param builder The instance of the builder to be used to configure Glide
                    processing
     */
    @Override
    public final void a(GlideBuilder builder)
    {
        // PREFER_ARGB_8888 keeps full 32-bit colour, at 4 bytes per decoded pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;

    }

}
