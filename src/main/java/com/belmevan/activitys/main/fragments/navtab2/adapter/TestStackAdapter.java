/*
 * Feeds string titles to a card stack and styles each card from static data in MessageFragmentNew,
 * indexed by position. Every position therefore needs matching entries in cardColors, contents and
 * messageImgs. When a card is expanded or collapsed, its content container is shown or hidden.
 */
package com.belmevan.activitys.main.fragments.navtab2.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab2.MessageFragmentNew;
import com.belmevan.ui.cardstack.CardStackView;
import com.belmevan.ui.cardstack.StackAdapter;

public class TestStackAdapter extends StackAdapter<String> {

    public TestStackAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(String data, int position, CardStackView.ViewHolder holder) {
        // Holders of any other type are left unbound.
        if (holder instanceof ColorItemViewHolder) {
            ColorItemViewHolder h = (ColorItemViewHolder) holder;
            h.onBind(data, position);
        }
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_card_item, parent, false);
        return new ColorItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id gives every card the same view type, which matches the one
        // holder type created in onCreateView.
        return R.layout.list_card_item;
    }

    static class ColorItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        TextView mTextTitle;
        View mContainerContent;

        TextView message_card_msg;
        LinearLayout message_card_imgs;

        public ColorItemViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mContainerContent = view.findViewById(R.id.container_list_content);
            mTextTitle = view.findViewById(R.id.text_list_card_title);

            message_card_msg = view.findViewById(R.id.message_card_msg);
            message_card_imgs = view.findViewById(R.id.message_card_imgs);
        }

        @Override
        public void onItemExpand(boolean b) {
            mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        public void onBind(String data, int position) {
            // SRC_IN replaces the background's colour while keeping its shape, tinting each card
            // with the colour listed for its position.
            mLayout.getBackground()
                    .setColorFilter(ContextCompat.getColor(getContext(), MessageFragmentNew.cardColors[position]),
                    PorterDuff.Mode.SRC_IN);
            // The title is numbered from 1; for example, position 0 with data "Notice" shows
            // "1、Notice".
            mTextTitle.setText((position+1)+"、"+data);
            message_card_msg.setText(Html.fromHtml(MessageFragmentNew.contents[position]));


            showImages(position);
        }
        /**
         * Fills the image slots already present in the layout from the list of resources for this
         * position. For example, two resources and four slots show the first two slots and hide
         * the other two. A null entry hides every slot, and each child of message_card_imgs must
         * be an ImageView.
         */
        public void showImages(int position) {
            Integer[] res = MessageFragmentNew.messageImgs.get(position);
            int childCount = message_card_imgs.getChildCount();
            for (int i = 0; i <childCount; i++) {
                ImageView childAt = (ImageView)message_card_imgs.getChildAt(i);
                if (res!=null && i < res.length) {
                    childAt.setVisibility(View.VISIBLE);
                    childAt.setImageResource(res[i]);
                } else {
                    childAt.setVisibility(View.GONE);
                }
            }
        }
    }
}
