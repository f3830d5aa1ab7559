package com.lantevio.bestbefore.tools;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Kept empty, so Glide's default options apply to every load.
 */
public final class MyAppGlideModule extends AppGlideModule {
}
