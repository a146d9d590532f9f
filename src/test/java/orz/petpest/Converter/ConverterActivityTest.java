package orz.petpest.Converter;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import android.os.Looper;

import dorroro.sqy.tranveh.R;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {

	private static ConverterActivity open() {
		ConverterActivity activity = Robolectric.setupActivity(ConverterActivity.class);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void spinnersListTheCurrenciesAndKeepTheirPositions() {
		ConverterActivity activity = open();
		Spinner sp1 = (Spinner) activity.findViewById(R.id.cur1);
		Spinner sp2 = (Spinner) activity.findViewById(R.id.cur2);
		assertEquals(6, sp1.getCount());
		assertEquals("人民币 - CNY", sp1.getSelectedItem());
		assertEquals("美元 - USD", sp2.getSelectedItem());

		sp1.setSelection(2);
		sp2.setSelection(3);
		((EditText) activity.findViewById(R.id.amt1)).setText("100");
		activity = open();
		assertEquals("欧元 - EUR", ((Spinner) activity.findViewById(R.id.cur1)).getSelectedItem());
		assertEquals("日元 - JPY", ((Spinner) activity.findViewById(R.id.cur2)).getSelectedItem());
	}
}
