// Stand-in for AppIntro 6.x's AppIntro2: slides in a ViewPager with Skip, page dots and Next/Done, built in code.
package com.github.appintro;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    // Fixed so that fragments restored after recreation find their pager again.
    private static final int PAGER_ID = 0x7e000001;

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private TextView dots;
    private Button next;
    private boolean backLocked;
    private int selectedColor = 0xFF000000;
    private int unselectedColor = 0xFF9E9E9E;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
            }
        });
        Button skip = new Button(this);
        skip.setText("Skip");
        skip.setOnClickListener(v -> onSkipPressed(currentSlide()));
        dots = new TextView(this);
        dots.setGravity(Gravity.CENTER);
        next = new Button(this);
        next.setOnClickListener(v -> {
            // No SlidePolicy check: AppIntro holds a slide whose policy is not respected, but this
            // code always advances.
            if (pager.getCurrentItem() < slides.size() - 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
            else onDonePressed(currentSlide());
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(skip);
        bar.addView(dots, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        updateBar();
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateBar();
    }

    protected void setTransformer(AppIntroPageTransformerType type) {
        pager.setPageTransformer(true, type.transformer);
    }

    /** Both arguments are colour resource ids, as the callers pass them. */
    protected void setIndicatorColor(int selectedColorRes, int unselectedColorRes) {
        selectedColor = ContextCompat.getColor(this, selectedColorRes);
        unselectedColor = ContextCompat.getColor(this, unselectedColorRes);
        updateBar();
    }

    protected void setSystemBackButtonLocked(boolean locked) {
        backLocked = locked;
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    @Override
    public void onBackPressed() {
        // When unlocked, back leaves from any slide here; AppIntro first steps back a slide unless
        // it is on the first one.
        if (!backLocked) super.onBackPressed();
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateBar() {
        int current = pager.getCurrentItem();
        next.setText(current < slides.size() - 1 ? "Next" : "Done");
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            text.append("\u25CF ");
            text.setSpan(new ForegroundColorSpan(i == current ? selectedColor : unselectedColor), 2 * i, 2 * i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        dots.setText(text);
    }
}
