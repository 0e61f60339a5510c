/*
 * Shows a list of image URLs or paths as a full-screen, swipeable pager built in code, without a
 * layout file. onCreate reads the list through readImages, which subclasses override to take it
 * from other extras. It then builds a black FrameLayout holding the ViewPager and a bottom label,
 * and sets an inline PagerAdapter that creates one ImageView per page and loads it with Glide. A
 * page-change listener keeps the label in step, and a tap on any picture closes the screen.
 */
package com.belmevan.previewimge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

// Full-screen pager of pictures loaded with Glide, opened at a position, with an "n/total" label.
public class PreviewImageActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";

    protected List<String> images;
    protected ViewPager pager;
    protected TextView label;

    /**
     * images must not be null, since it is copied into an ArrayList for the extra.
     */
    public static void gotoPreviewImageActivity(Context context, List<String> images, int position) {
        Intent intent = new Intent(context, PreviewImageActivity.class)
                .putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images))
                .putExtra(EXTRA_POSITION, position);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected List<String> readImages(Intent intent) {
        List<String> list = intent.getStringArrayListExtra(EXTRA_IMAGES);
        // A missing extra gives an empty list, so the pager and label show nothing instead of
        // failing.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        images = readImages(getIntent());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        // The ViewPager needs an id for its state, such as the current page, to be saved and
        // restored with the activity.
        pager.setId(View.generateViewId());
        label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels, e.g. 72 px at density 3.
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(label, lp);
        setContentView(root);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(v -> finish());
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide is bound to the activity, so loads stop when the activity is destroyed.
                Glide.with(PreviewImageActivity.this).load(images.get(position)).into(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLabel(position);
            }
        });
        // Clamps the requested start to 0..size-1. With 5 images a position of 9 becomes 4; with
        // no images size-1 is -1, so the result is 0.
        int pos = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), images.size() - 1));
        pager.setCurrentItem(pos, false);
        // onPageSelected does not fire when the start page is already current, as with 0, so the
        // label is set directly here.
        showLabel(pos);
    }

    private void showLabel(int position) {
        // Shows a 1-based count: position 2 of 5 gives "3/5"; an empty list shows an empty label.
        label.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }
}
