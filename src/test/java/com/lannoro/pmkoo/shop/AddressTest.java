/*
 * Exercises the address editor and the address list against the stub server. `fill` overwrites all
 * four form fields, and `save` clicks save and returns the latest toast. The editor checks in a
 * fixed order: name present, name length, phone present, phone format, region, street, postcode.
 * The list caps the number of addresses, and deletions are matched to their own replies.
 */
package com.lannoro.pmkoo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.activity.EditGoodsAddressActivity;
import com.lannoro.pmkoo.widget.AddressSelectorDialog;
import com.lannoro.pmkoo.widget.ConfirmDelAddrDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19 addresses: add with the region picker, the checks, the limit, list and delete. */
public class AddressTest extends ShopTestBase {

	/**
	 * Every field is overwritten on each call, so each check starts from a known form state.
	 */
	static void fill(EditGoodsAddressActivity a, String name, String phone, String addr, String post) {
		((EditText) a.findViewById(R.id.edit_goods_address_name)).setText(name);
		((EditText) a.findViewById(R.id.edit_goods_address_phone_num)).setText(phone);
		((EditText) a.findViewById(R.id.edit_goods_address_xiangxidizhi)).setText(addr);
		((EditText) a.findViewById(R.id.edit_goods_address_postcode)).setText(post);
	}

	/**
	 * Validation failures show their toast synchronously, before any request, so the toast can be
	 * read straight after the click.
	 */
	static String save(EditGoodsAddressActivity a) {
		a.findViewById(R.id.edit_goods_address_save).performClick();
		return toast();
	}

	@Test
	public void anAddressIsCheckedThenAddedWithThePickedRegion() {
		login(0);
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		// The list shows its empty text before any address is added.
		waitFor("empty list", () -> list.findViewById(R.id.no_address_text).getVisibility() == View.VISIBLE);

		EditGoodsAddressActivity a = Robolectric.buildActivity(EditGoodsAddressActivity.class).setup().get();
		fill(a, "", "", "", "");
		assertEquals("请填写收货人", save(a));
		// A name of eleven characters is rejected as too long.
		fill(a, "一二三四五六七八九十一", "", "", "");
		assertEquals("收货人名字过长", save(a));
		fill(a, "张三", "", "", "");
		assertEquals("请填写手机号码", save(a));
		// Ten digits fail the format check; the eleven-digit number below passes it.
		fill(a, "张三", "1391234567", "", "");
		assertEquals("手机号码格式不正确", save(a));
		fill(a, "张三", "13912345678", "", "");
		assertEquals("请选择地区", save(a));

		// Opens the region picker. Idling lets the spinners lay out, and each selected name must
		// be at least as wide as its measured text.
		a.findViewById(R.id.edit_goods_address_diqu).performClick();
		AddressSelectorDialog picker = dialog(AddressSelectorDialog.class);
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.id_province, R.id.id_city, R.id.id_district }) {
			TextView name = (TextView) ((Spinner) picker.findViewById(id)).getSelectedView();
			assertTrue(name.getText() + " readable", name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
		}
		// Confirming with the default selections fills the region "北京市 北京市东城区" and also fills the
		// postcode "100010".
		picker.findViewById(R.id.btn_confirm).performClick();
		assertFalse(picker.isShowing());
		assertEquals("北京市 北京市东城区", ((TextView) a.findViewById(R.id.edit_goods_address_diqu)).getText().toString());
		assertEquals("100010", ((EditText) a.findViewById(R.id.edit_goods_address_postcode)).getText().toString());
		fill(a, "张三", "13912345678", "", "100010");
		assertEquals("请填写收货地址", save(a));
		// A four-digit postcode is rejected.
		fill(a, "张三", "13912345678", "景山前街4号", "1000");
		assertEquals("请正确填写邮编", save(a));
		fill(a, "张三", "13912345678", "景山前街4号", "100010");
		// A valid form finishes the editor once the server's reply arrives, which is why
		// completion is polled.
		a.findViewById(R.id.edit_goods_address_save).performClick();
		waitFor("saved", a::isFinishing);

		AddressListActivity again = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.goods_addresslist);
		waitFor("one address", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		// A list row shows the region and the street joined without a separator.
		assertEquals("北京市 北京市东城区景山前街4号", ((TextView) row.findViewById(R.id.addressitem_address)).getText().toString());
	}

	@Test
	public void fiveAddressesAreTheLimitAndOneCanBeDeleted() {
		login(0);
		// Five saved addresses reach the limit. A sixth is refused with a toast, and the editor
		// stays open.
		for (int i = 0; i < 5; i++) addAddress("收货人" + i);
		EditGoodsAddressActivity add = Robolectric.buildActivity(EditGoodsAddressActivity.class).setup().get();
		fill(add, "张三", "13912345678", "景山前街4号", "100010");
		((TextView) add.findViewById(R.id.edit_goods_address_diqu)).setText("北京市 北京市东城区");
		add.findViewById(R.id.edit_goods_address_save).performClick();
		waitToast("最多只能保存5个收货地址");
		assertFalse(add.isFinishing());

		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.goods_addresslist);
		waitFor("five", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		// Row 1 holds 收货人1, which must be gone after the confirmed delete.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete_addr).performClick();
		dialog(ConfirmDelAddrDialog.class).findViewById(R.id.submitButton).performClick();
		waitToast("删除成功");
		assertEquals(4, rows.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertFalse("收货人1".equals(((TextView) row.findViewById(R.id.addressitem_name)).getText().toString()));
		}
		// a second delete confirmed before the first reply: each reply removes its own address
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete_addr).performClick();
		dialog(ConfirmDelAddrDialog.class).findViewById(R.id.submitButton).performClick();
		// Before either reply arrives, row 1 (收货人2) and row 3 (收货人4) of [0,2,3,4] are deleted.
		// That leaves 收货人0 and 收货人3, which matches the names 收货人 + 3·i.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.delete_addr).performClick();
		dialog(ConfirmDelAddrDialog.class).findViewById(R.id.submitButton).performClick();
		waitFor("two more deleted", () -> rows.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals("收货人" + 3 * i, ((TextView) row.findViewById(R.id.addressitem_name)).getText().toString());
		}
		// With two addresses left, adding succeeds again and the reply carries `addrId`.
		assertTrue("room again", addAddress("再加一个").containsKey("addrId"));
	}
}
