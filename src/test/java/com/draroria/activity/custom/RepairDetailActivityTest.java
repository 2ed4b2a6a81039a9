/*
 * One Robolectric test opens the repair detail page from the first marker on the repair map. It
 * checks four text fields and the picture, then runs the same share and bind checks as the park
 * detail page.
 */
package com.draroria.activity.custom;

import static com.draroria.activity.custom.ParkActivityTest.hasImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.draroria.R;
import com.draroria.activity.OthersMapActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailActivityTest {
	@Test
	public void showsRepairPointSharesBinds() throws Exception {
		// 修车点由修车地图上点中的标注打开
		RepairDetailActivity a = Robolectric.buildActivity(RepairDetailActivity.class,
				OthersMapActivityTest.tap(OthersMapActivityTest.open(2, 3), 0)).setup().get();
		// Parallel arrays: entry i of ids is the view expected to show entry i of texts.
		int[] ids = { R.id.tv_park, R.id.tv_parkType, R.id.tv_distance, R.id.tv_parkAddr };
		String[] texts = { "黄浦汽修中心", "保养维修", "1.09KM", "上海市黄浦区河南南路33号" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) a.findViewById(ids[i])).getText().toString());
		}
		assertTrue(hasImage((ImageView) a.findViewById(R.id.iv_picture)));
		ParkDetailActivityTest.sharesAndBinds(a);
	}
}
