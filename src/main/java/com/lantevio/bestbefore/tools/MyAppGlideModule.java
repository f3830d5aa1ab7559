/*
 * Declares the app's Glide module for Glide's annotation processor and keeps every default
 * setting.
 */
package com.lantevio.bestbefore.tools;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
