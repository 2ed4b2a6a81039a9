/*
 * Robolectric test of the park detail page, plus sharesAndBinds, which the rent-car and repair
 * detail tests reuse. It first posts ten comments as user 2 on park 1 so the comments span more
 * than one page. It then opens the detail page from the second row of a live park list and checks
 * the header fields. After that it pages the comments, switches tabs, submits a rated comment, and
 * finally shares and binds.
 */
package com.draroria.activity.custom;

import static com.draroria.activity.custom.ParkActivityTest.hasImage;
import static com.draroria.activity.custom.ParkActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.TestHost;
import com.draroria.bean.CommentBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.view.XListView.XListView;
import com.draroria.view.plistview.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class ParkDetailActivityTest {
	private static String content(ListView lv, int row) {
		// Casts the item to CommentBean.Data. Row 0 is the list header, so comments start at row
		// 1.
		return ((CommentBean.Data) lv.getItemAtPosition(row)).content;
	}

	/** 分享菜单：微信、微博、朋友圈经 ShareSDK 分享；认领打开商家认证 */
	static void sharesAndBinds(Activity a) {
		// The names must follow the menu's item order, because index i of the array is clicked as
		// item i of the share dialog. Platform.lastShared must show the platform just used.
		String[] names = { "Wechat", "SinaWeibo", "WechatMoments" };
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.btnRight).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
			assertEquals(names[i], Platform.lastShared.getName());
		}
		a.findViewById(R.id.btnBind).performClick();
		assertEquals(BossAuthenActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsParkPagesCommentsAndRepliesCommentsSharesBinds() throws Exception {
		ParkActivityTest.userAtPeopleSquare();
		// 外滩美食城（park 1）：先有 10 条新评论，评论多于一页
		final int[] added = { 0 };
		for (int i = 0; i < 10; i++) {
			RequestParams p = new RequestParams();
			p.put("user_id", "2");
			p.put("park_id", "1");
			p.put("star", "4");
			p.put("content", "评论" + i);
			YueDriverHelper.post("Park/Api/add_comment", p, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {
					added[0]++;
				}
			});
			final int n = i + 1;
			assertTrue(TestHost.idleUntil(() -> added[0] == n));
		}
		// 车位取自车位列表的一行
		ParkActivity list = Robolectric.buildActivity(ParkActivity.class).setup().get();
		final XListView xlv = (XListView) list.findViewById(R.id.xlv_park);
		// Twelve items means ten parks plus header and footer. Item 2 is the second-nearest park,
		// passed whole as the parkInfo extra.
		assertTrue(TestHost.idleUntil(() -> xlv.getCount() == 12));
		Intent intent = new Intent().putExtra("parkInfo", (ParkActivity.ParkInfo.Data) xlv.getItemAtPosition(2));
		ParkDetailActivity a = Robolectric.buildActivity(ParkDetailActivity.class, intent).setup().get();

		assertEquals("外滩美食城", ((TextView) a.findViewById(R.id.tv_park)).getText().toString());
		assertEquals("餐饮", ((TextView) a.findViewById(R.id.tv_parkType)).getText().toString());
		assertEquals("1.92KM", ((TextView) a.findViewById(R.id.tv_distance)).getText().toString());
		assertEquals("10", ((TextView) a.findViewById(R.id.tv_parkPrice)).getText().toString());
		assertEquals("上海市黄浦区中山东一路18号", ((TextView) a.findViewById(R.id.tv_parkAddr)).getText().toString());
		assertTrue(hasImage((ImageView) a.findViewById(R.id.iv_picture)));

		// 评论：第 1 页 10 条，新的在前；滑到底上拉取第 2 页
		PullToRefreshListView plv = (PullToRefreshListView) a.findViewById(R.id.park_mPListView);
		final ListView lv = plv.getRefreshableView();
		// Eleven items means the header plus a first page of ten comments. Newest first puts 评论9
		// at row 1.
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 11));
		assertEquals("评论9", content(lv, 1));
		// The test first scrolls to row 10, so the list sits at its bottom. A drag up from y 300
		// to 100 then loads the next page, which adds two older comments and brings the count to
		// 13.
		lv.setSelection(10);
		assertTrue(TestHost.idleUntil(() -> lv.getLastVisiblePosition() == 10));
		touch(plv, MotionEvent.ACTION_DOWN, 300);
		touch(plv, MotionEvent.ACTION_MOVE, 100);
		touch(plv, MotionEvent.ACTION_UP, 100);
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 13));
		assertEquals("菜很好吃，停车方便", content(lv, 12));
		// 回复
		a.findViewById(R.id.radio3).performClick();
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 3));
		assertEquals("感谢您的好评", content(lv, 1));
		// 详情：没有列表，不留回复
		a.findViewById(R.id.radio1).performClick();
		// The details tab clears the list at once, leaving only the header row, with no request to
		// wait for.
		assertEquals(1, lv.getCount());
		// 回到评论：重新取第 1 页
		a.findViewById(R.id.radio2).performClick();
		assertTrue(TestHost.idleUntil(() -> lv.getCount() == 11));

		// 不评分不能提交；评分后提交，列表刷新出这条，表单锁定
		a.findViewById(R.id.park_evlation_btn).performClick();
		assertEquals("请评分", ShadowToast.getTextOfLatestToast());
		Thread.sleep(600); // 两次点击隔 500 毫秒以上才不算连击
		RatingBar rb = (RatingBar) a.findViewById(R.id.park_detail_ratingbar);
		rb.setRating(4);
		EditText edit = (EditText) a.findViewById(R.id.park_evaluation_edit);
		edit.setText("停车很方便");
		// After the submit, page 1 is fetched again. The new comment appears at row 1 with the
		// logged-in phone, the count stays at 11, and the text box and rating bar are locked.
		a.findViewById(R.id.park_evlation_btn).performClick();
		assertTrue(TestHost.idleUntil(() -> "停车很方便".equals(content(lv, 1))));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", ((CommentBean.Data) lv.getItemAtPosition(1)).tel);
		assertEquals(11, lv.getCount());
		assertFalse(edit.isEnabled());
		assertTrue(rb.isIndicator());

		sharesAndBinds(a);
	}
}
