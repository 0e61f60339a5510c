/*
 * Follows a system message from list to deletion. The server's four messages load into
 * my_sysmsgList, and tapping the first opens SystemMsgDetailActivity. Its delete button posts
 * removeMyPush and finishes with result 101, and the list drops the item once that result is
 * handed back. Deleting the same message a second time fails on the server, so the detail stays
 * open and toasts. A second test opens NewsDetailActiviy with a parcelable bean and round-trips
 * the bean through a Parcel.
 */
package com.belmevan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.newsdetail.NewsDetailActiviy;
import com.belmevan.activitys.sysmsgdetail.SystemMsgDetailActivity;
import com.belmevan.activitys.systemmsg.SystemMsgActivity;
import com.belmevan.beans.NewsDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** System messages: the list, the detail, deleting a message. */
@RunWith(RobolectricTestRunner.class)
public class SysMsgTest {
    @Test
    public void listDetailDelete() throws Exception {
        AppHost.server();
        // The signed-in user's id is what removeMyPush sends as userId.
        Applica.getInstance().setUser(MeTest.user("1001", "3"));
        SystemMsgActivity a = AppHost.launch(SystemMsgActivity.class, null);
        AppHost.run(1000);
        RecyclerView list = a.findViewById(R.id.my_sysmsgList);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(MeTest.texts(list).startsWith("您有一条新的请假审批待处理|2024-09-05 08:30:00|教研活动改至周四下午|"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Peeking leaves the intent queued so AppHost.follow can launch it, and keeps a copy for
        // receiveResult and the later relaunch.
        Intent open = shadowOf(a).peekNextStartedActivity();
        SystemMsgDetailActivity d = (SystemMsgDetailActivity) AppHost.follow(a);
        assertEquals("您有一条新的请假审批待处理", ((TextView) d.findViewById(R.id.sysmsxq_content)).getText().toString());
        assertEquals("2024-09-05 08:30:00", ((TextView) d.findViewById(R.id.sysmsxq_time)).getText().toString());
        d.findViewById(R.id.title_outher).performClick();
        AppHost.run(1000);
        // The request carries the user and m1, the id of the first message in the list.
        assertEquals("{userId=1001, msgId=m1}", AppHost.server.received("removeMyPush").get(0).toString());
        assertTrue(d.isFinishing());
        assertEquals(101, shadowOf(d).getResultCode());
        // Robolectric does not route a finished activity's result to its caller, so the test
        // delivers result 101 by hand.
        shadowOf(a).receiveResult(open, 101, null);
        AppHost.run(1000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(MeTest.texts(list).contains("您有一条新的请假审批待处理"));

        // Deleting it again: the server no longer has it, the detail says so and stays.
        SystemMsgDetailActivity again = AppHost.launch(SystemMsgDetailActivity.class, open);
        // The same intent reopens the detail for m1, which the server has already removed.
        again.findViewById(R.id.title_outher).performClick();
        AppHost.run(1000);
        assertFalse(again.isFinishing());
        assertEquals("删除消息未完成！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** Like the detail, NewsDetailActiviy has no @Subscribe method, and opens. */
    @Test
    public void newsDetailOpens() {
        NewsDetailBean b = new NewsDetailBean();
        b.title = "秋日校园";
        b.content = "<p>摄影社记录下的秋日校园。</p>";
        b.images = new String[0];
        NewsDetailActiviy n = AppHost.launch(NewsDetailActiviy.class, new Intent().putExtra(NewsDetailActiviy.SNEW_DETAIL, b));
        assertEquals("秋日校园", ((TextView) n.findViewById(R.id.newsdetail_title)).getText().toString());
        // The <p> markup is rendered as text, and its paragraph break adds whitespace that trim
        // removes before the comparison.
        assertEquals("摄影社记录下的秋日校园。", ((TextView) n.findViewById(R.id.news_content)).getText().toString().trim());
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        // The parcel is rewound to position 0 before CREATOR reads it back, otherwise reading
        // would start past the written data.
        p.setDataPosition(0);
        assertEquals(b.content, NewsDetailBean.CREATOR.createFromParcel(p).content);
    }
}
