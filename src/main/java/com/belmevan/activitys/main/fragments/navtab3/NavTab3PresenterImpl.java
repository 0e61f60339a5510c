/*
 * Implements the tab's tag behaviour: a click on any tag maps its view id to a page index,
 * highlights that tag and dims the rest, then moves the view's ViewPager to that index. Colors are
 * built from fixed RGB values with an alpha chosen by the caller.
 */
package com.belmevan.activitys.main.fragments.navtab3;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevan.R;

public class NavTab3PresenterImpl extends NavTab3Contract.NavTab3Presenter {

    /**
     * Icons come in pairs per tag position: index i*2 is the selected icon and i*2+1 the
     * unselected one, so the tag row may hold at most three children.
     */
    public static int[] tagLogo = new int[]{
            R.mipmap.my_userinfo, R.mipmap.my_userinfo_no,
            R.mipmap.my_sysmsg, R.mipmap.my_sysmsg_no,
            R.mipmap.my_seting, R.mipmap.my_seting_no
    };
    public View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            itemTagClick(view);
        }
    };

    @Override
    public void itemTagClick(View TagView) {
        // Ids other than the three tags fall through and change nothing.
        switch (TagView.getId()) {
            case R.id.my_userinfo:
                chanageTagStatus(TagView, 0);
                break;
            case R.id.my_sysmsg:
                chanageTagStatus(TagView, 1);
                break;
            case R.id.my_seting:
                chanageTagStatus(TagView, 2);
                break;
        }
    }

    @Override
    public int getAppThemeColor(int alpha) {
        return Color.argb(alpha, 12, 107, 201);
    }

    @Override
    public int getTagTextColor(int alpha) {
        return Color.argb(alpha, 116, 116, 116);
    }

    @Override
    public View.OnClickListener getTagOnclickListener() {
        return tagClickListener;
    }

    /**
     * 头部tag的点击事件改变
     *
     * @param tag
     * @param currPage
     */
    private void chanageTagStatus(View tag, int currPage) {
        LinearLayout tagView;
        ImageView my_tagImg;
        TextView my_tagtext;
        // Each tag child must be a LinearLayout with the icon at index 0 and the text at index 1;
        // child 1, for example, gets tagLogo[2] when selected and tagLogo[3] otherwise.
        for (int i = 0; i < mView.getTagLayout().getChildCount(); i++) {
            tagView = (LinearLayout) mView.getTagLayout().getChildAt(i);
            my_tagImg = (ImageView) tagView.getChildAt(0);
            my_tagtext = (TextView) tagView.getChildAt(1);
            if (tag.getId() == tagView.getId()) {
                my_tagImg.setImageResource(tagLogo[i * 2]);
                my_tagtext.setTextColor(getAppThemeColor(255));
            } else {
                my_tagImg.setImageResource(tagLogo[i * 2 + 1]);
                my_tagtext.setTextColor(getTagTextColor(255));
            }
        }
        mView.getViewPager().setCurrentItem(currPage);
    }
}
