/*
 * One Robolectric test opens the rent-car detail page with the intent produced by tapping the
 * first marker on the rent-car map. It compares five text fields, waits for the picture, and then
 * runs the share and bind checks shared with ParkDetailActivityTest.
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
public class RentCarDetailActivityTest {
	@Test
	public void showsRentPointSharesBinds() throws Exception {
		// 租车点由租车地图上点中的标注打开
		RentCarDetailActivity a = Robolectric.buildActivity(RentCarDetailActivity.class,
				OthersMapActivityTest.tap(OthersMapActivityTest.open(3, 3), 0)).setup().get();
		// ids and texts are parallel arrays: the view at ids[i] must show texts[i], so both arrays
		// must keep the same length and order.
		int[] ids = { R.id.tv_rentcar_name, R.id.tv_rentcar_type, R.id.tv_distance, R.id.tv_rent_price, R.id.tv_rent_addr };
		String[] texts = { "人民广场租车点", "经济型", "0.17KM", "30", "上海市黄浦区人民大道100号" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) a.findViewById(ids[i])).getText().toString());
		}
		assertTrue(hasImage((ImageView) a.findViewById(R.id.iv_rent_picture)));
		ParkDetailActivityTest.sharesAndBinds(a);
	}
}
