// Stand-in for AppIntro 6.x's AppIntroPageTransformerType: only the Depth transition.
package com.github.appintro;

import androidx.viewpager.widget.ViewPager;

public final class AppIntroPageTransformerType {
    public static final AppIntroPageTransformerType Depth = new AppIntroPageTransformerType((page, position) -> {
        boolean leaving = position > 0 && position < 1;
        float scale = leaving ? 0.75f + 0.25f * (1 - position) : 1f;
        page.setAlpha(leaving ? 1 - position : 1f);
        page.setTranslationX(leaving ? page.getWidth() * -position : 0f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    });

    final ViewPager.PageTransformer transformer;

    private AppIntroPageTransformerType(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
    }
}
