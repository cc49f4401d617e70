package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import dalsanex.ixrovik.elder.utils.svg.CustomModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class that Glide's annotation processor would generate for the app's one module (CustomModule);
 * written by hand like the Room _Impl classes, since the build runs no annotation processor. Glide looks
 * it up by this name at its first use.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final CustomModule appGlideModule = new CustomModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
