package dorroro.sqy.tranveh.biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dorroro.sqy.tranveh.model.Goods;

/** 物品管理 */
public class GoodsManager {
	private DBHelper helper;

	public GoodsManager(Context context) {
		helper = new DBHelper(context);
	}

	/** The goods with that title; one empty Goods when there are none, as the phone button reads get(0). */
	public List<Goods> getGoodsByName(String title) {
		List<Goods> goods = new ArrayList<Goods>();
		for (String[] row : helper.rows("SELECT title, retaxt FROM goods WHERE title = ? ORDER BY id", title)) {
			Goods good = new Goods();
			good.setTitle(row[0]);
			good.setRetaxt(row[1]);
			goods.add(good);
		}
		if (goods.isEmpty())
			goods.add(new Goods());
		return goods;
	}
}
