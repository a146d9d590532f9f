/*
 * Exercises the currency converter screen under Robolectric. Tests pick currencies in two
 * spinners, type amounts and rates, press buttons, then check the text views, dialogs and the rate
 * table read through Ratedao. A conversion runs through helper activities started for a result;
 * finishConversion builds each from its intent, waits for it to finish and hands its result back
 * by hand. Rates not yet stored are fetched from an HTTP server started on port 80 from the rates
 * file. Network state is set through the ConnectivityManager shadow.
 */
package orz.petpest.Converter;

import static dorroro.sqy.tranveh.ui.EventActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import calculator.RateServer;
import dorroro.sqy.tranveh.R;
import orz.petpest.dao.Curdao;
import orz.petpest.dao.Ratedao;
import orz.petpest.server.Convert;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {
	private Context context = RuntimeEnvironment.getApplication();

	private static ConverterActivity open() {
		ConverterActivity activity = Robolectric.setupActivity(ConverterActivity.class);
		// Idling after setup runs what the screen posted while being created, so tests start from
		// a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The rate server stand-in on port 80, which stubs/hosts points the calculator URL's host at. */
	private static HttpServer server() throws Exception {
		return RateServer.start(80, new File("stubs/calculator/rates.properties"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	private static String dialogText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password)).getText().toString();
	}

	/** Runs the Curdao (and then Convert) that the converter started and hands their results back. */
	private static void finishConversion(ConverterActivity activity) throws Exception {
		ShadowActivity.IntentForResult started;
		// Loops because a finished helper's result can start another one; it stops when no started
		// intent is left.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			// Any intent not naming Curdao is built as Convert.
			Class<? extends Activity> type = started.intent.getComponent().getClassName().equals(Curdao.class.getName())
					? Curdao.class : Convert.class;
			final Activity worker = Robolectric.buildActivity(type, started.intent).setup().get();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return worker.isFinishing();
				}
			});
			shadowOf(activity).receiveResult(started.intent, shadowOf(worker).getResultCode(), shadowOf(worker).getResultIntent());
		}
	}

	private static void setRate(ConverterActivity activity, int position, String rate) {
		((Spinner) activity.findViewById(R.id.cur1)).setSelection(position);
		((EditText) activity.findViewById(R.id.editText2)).setText(rate);
		// button2 stores the typed rate for the currency chosen in cur1.
		activity.findViewById(R.id.button2).performClick();
	}

	@Test
	public void spinnersListTheCurrenciesAndKeepTheirPositions() {
		ConverterActivity activity = open();
		Spinner sp1 = (Spinner) activity.findViewById(R.id.cur1);
		Spinner sp2 = (Spinner) activity.findViewById(R.id.cur2);
		// Six currencies; positions 0 and 1 are selected by default.
		assertEquals(6, sp1.getCount());
		assertEquals("人民币 - CNY", sp1.getSelectedItem());
		assertEquals("美元 - USD", sp2.getSelectedItem());

		sp1.setSelection(2);
		sp2.setSelection(3);
		((EditText) activity.findViewById(R.id.amt1)).setText("100");
		// A new screen must come back with positions 2 and 3, so the picks are kept between
		// openings.
		activity = open();
		assertEquals("欧元 - EUR", ((Spinner) activity.findViewById(R.id.cur1)).getSelectedItem());
		assertEquals("日元 - JPY", ((Spinner) activity.findViewById(R.id.cur2)).getSelectedItem());
	}

	@Test
	public void setRateStoresItForTheFirstCurrencyUnlessEmpty() {
		ConverterActivity activity = open();
		// An empty rate is ignored, with no dialog shown.
		setRate(activity, 1, "");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		setRate(activity, 1, "7");
		assertEquals("重设完成", dialogText());
		assertEquals("7", new Ratedao(context).findbyname("美元 - USD"));
		// Rate reads the stored value; EUR, not set in this test, gives 6.8.
		assertEquals("7", activity.Rate("美元 - USD"));
		assertEquals("6.8", activity.Rate("欧元 - EUR"));
	}

	@Test
	public void amountsConvertBothWaysWithTheStoredRates() throws Exception {
		ConverterActivity activity = open();
		// EUR is stored at 8 and USD at 7, then USD is converted into CNY: 100 gives 700.00 and
		// the rate field shows 7.0.
		setRate(activity, 2, "8");
		((Spinner) activity.findViewById(R.id.cur1)).setSelection(1);
		setRate(activity, 1, "7");
		((Spinner) activity.findViewById(R.id.cur2)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) activity.findViewById(R.id.amt1)).setText("100");
		finishConversion(activity);
		assertEquals("700.00", text(activity, R.id.amt2));
		assertEquals("7.0", text(activity, R.id.editText2));

		// Focus sets the direction: with amt2 focused, its 14 converts back into amt1 as 2.00.
		activity.findViewById(R.id.amt2).requestFocus();
		((EditText) activity.findViewById(R.id.amt2)).setText("14");
		finishConversion(activity);
		assertEquals("2.00", text(activity, R.id.amt1));

		((Spinner) activity.findViewById(R.id.cur2)).setSelection(2);
		// Switching cur2 to EUR shows the USD-to-EUR rate, 7 / 8 = 0.875.
		shadowOf(Looper.getMainLooper()).idle();
		finishConversion(activity);
		assertEquals("0.875", text(activity, R.id.editText2));
	}

	@Test
	public void unknownRatesAreFetchedFromTheRateServer() throws Exception {
		HttpServer server = server();
		try {
			ConverterActivity activity = open();
			((EditText) activity.findViewById(R.id.amt1)).setText("100");
			finishConversion(activity);
			assertEquals("7.1", new Ratedao(context).findbyname("美元 - USD"));
			assertEquals("14.08", text(activity, R.id.amt2));
			assertEquals("0.14084507042253522", text(activity, R.id.editText2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void updateStoresEveryRateOrSaysThereIsNoNetwork() throws Exception {
		final ConverterActivity activity = open();
		// With no active network, button3 shows the no-network message and EUR keeps its stored 0.
		setNetwork(null);
		activity.findViewById(R.id.button3).performClick();
		assertEquals("没有网络,请先连接网络", dialogText());
		assertFalse(ConverterActivity.isNetworkAvailable(activity));
		assertFalse(activity.isConnecting());
		assertEquals("0", new Ratedao(context).findbyname("欧元 - EUR"));

		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.isConnecting());
		// Without the server running, an update leaves USD at the 7 just set.
		setRate(activity, 1, "7");
		activity.findViewById(R.id.button3).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.m_pDialog.isShowing();
			}
		});
		assertEquals("7", new Ratedao(context).findbyname("美元 - USD"));
		HttpServer server = server();
		try {
			activity.findViewById(R.id.button3).performClick();
			await(new Callable<Boolean>() {
				public Boolean call() {
					return !activity.m_pDialog.isShowing();
				}
			});
		} finally {
			server.stop(0);
		}
		// With the server up, the update rewrote each of these currencies from the rates file.
		Ratedao rates = new Ratedao(context);
		assertEquals("7.7", rates.findbyname("欧元 - EUR"));
		assertEquals("0.047", rates.findbyname("日元 - JPY"));
		assertEquals("9", rates.findbyname("英镑 - GBP"));
	}

	@Test
	public void menuShowsHelpAndQuits() {
		ConverterActivity activity = open();
		// Menu.FIRST + 3 shows help in a dialog, and Menu.FIRST + 2 quits.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
		assertTrue(dialogText().startsWith("如有任何的建议请联系我"));
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		assertTrue(activity.isFinishing());
		// isNumeric accepts 7 but not a lone dot.
		assertTrue(ConverterActivity.isNumeric("7"));
		assertFalse(ConverterActivity.isNumeric("."));
	}
}
