package orz.petpest.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import orz.petpest.Converter.ConverterActivity;
import orz.petpest.dao.Curdao;
import orz.petpest.dao.Ratedao;
import orz.petpest.entiry.Cur;

/**
 * 在线汇率: asks the rate server for the rates of Cur's two currencies that are not known yet,
 * stores them, converts as Curdao does and returns RESULT_OK; RESULT_CANCELED when a rate is
 * still not known.
 */
public class Convert extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Cur cur = (Cur) getApplicationContext();
		new Thread() {
			public void run() {
				Ratedao pdao = new Ratedao(Convert.this);
				for (Cur temp : pdao.findbylist()) {
					boolean used = temp.getCurname().equals(cur.getCurname()) || temp.getCurname().equals(cur.getCurname2());
					if (used && !Curdao.known(temp.getRate())) {
						temp.setRate(ConverterActivity.fetchrate(temp.getType()));
						pdao.Update(temp);
					}
				}
				final boolean computed = Curdao.compute(Convert.this);
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(computed ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("name", cur.getChangmat()));
						finish();
					}
				});
			}
		}.start();
	}
}
