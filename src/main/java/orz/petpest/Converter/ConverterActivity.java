/*
 * Converts amounts between two currencies chosen from spinners filled from the Ratedao table, and
 * keeps that table's rates current. Typing in either amount field, or changing a spinner while its
 * field has text, calls curchance. curchance copies the currency names, the amount and the source
 * side ("0" for the first field, "1" for the second) into the application object cast to Cur, then
 * starts the Curdao activity for a result. onActivityResult then writes the converted amount into
 * the opposite field and the ratio of the two rates into the rate field. The update button runs
 * updaterate when a network is connected, which fetches each stored currency's CNY rate on a
 * background thread, while the set-rate button overwrites one rate by hand.
 */
package orz.petpest.Converter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import orz.petpest.dao.Curdao;
import orz.petpest.dao.Ratedao;
import orz.petpest.entiry.Cur;
import orz.petpest.server.Convert;

import dorroro.sqy.tranveh.R;

public class ConverterActivity extends Activity {
	/**
	 * Created in updaterate and shared with its worker thread, which advances it and cancels it
	 * when the loop ends.
	 */
	ProgressDialog m_pDialog; // 進度條視窗
	int m_count = 0; // 程序進度記數
	/**
	 * Both Curdao and Convert are started with this code, and onActivityResult handles no other.
	 */
	private static final int REQUEST_CODE = 0;
	private Button setrate; // 按鈕
	private Button btnupdate;

	// 静态值用于选择的货币
	private final static String[] cities = { "人民币 - CNY" };

	private EditText edtextrate; // 文本框
	private EditText edtext1; // 文本框
	private EditText edtext2; // 文本框
	/**
	 * Each flag is true while its field has focus, and a field's text watcher starts a conversion
	 * only while its flag is true, so the field the user edits is the one that drives the result.
	 */
	private boolean blnedit1 = true; // 輸入方式選擇
	private boolean blnedit2 = true; // 輸入方式選擇
	private Spinner sp1;
	private Spinner sp2;
	private Spinner sp3;
	private SharedPreferences sp;
	Cur cur = (Cur) getApplication(); // 获取全局变量
	private TextView txtview;
	static final int PROGRESS_DIALOG = 0;

	/**
	 * The order values 5 and 4 list help before exit; the ids Menu.FIRST + 2 and + 3 are what
	 * onOptionsItemSelected switches on.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 2, 5, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		 menu.add(Menu.NONE, Menu.FIRST + 3, 4, "帮助").setIcon(android.R.drawable.ic_menu_send);
		 return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case Menu.FIRST + 2:
				this.finish(); // 退出
				break;
			case Menu.FIRST + 3:
				this.dialog("如有任何的建议请联系我, feedback@mail.example");
				break;

		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convermain);

		getcontrol(); // 调用获取控件

		// 获取数据库数据列表
		ArrayList<String> strtlist = new ArrayList<String>();
		// One list backs both spinners, so a position means the same currency in either, which the
		// saved positions read below depend on.
		Ratedao pdao = new Ratedao(ConverterActivity.this);
		ArrayList<String> allcountries = pdao.findbyALL();

		// 选择货币下拉菜单
		ArrayAdapter<String> aspnCountries = new ArrayAdapter<String>(this, R.drawable.drop_list_hover, allcountries);
		aspnCountries.setDropDownViewResource(R.drawable.drop_list_ys);
		sp1.setAdapter(aspnCountries);
		sp2.setAdapter(aspnCountries);

		// 选择货币下拉菜单
		ArrayAdapter<String> aspnCities = new ArrayAdapter<String>(this, R.drawable.drop_list_hover2, cities);
		aspnCities.setDropDownViewResource(R.drawable.drop_list_ys2);

		// 實例化儲存物件
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

		// 獲取最後選擇項目
		int strselect = sp.getInt("select", 0);
		// Defaults of 0 and 1 make the two spinners show different entries when nothing has been
		// saved yet.
		int strselect2 = sp.getInt("select2", 1);

		// 透過儲存選擇項目以供下拉選單預設
		sp1.setSelection(strselect);
		sp2.setSelection(strselect2);

		// 更新按鈕事件
		btnupdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 檢查網路連線
				if (isNetworkAvailable(ConverterActivity.this)) {
					updaterate(); // 初始更新所有的匯率
				}
				else {
					dialog("没有网络,请先连接网络"); // 沒有網路則產生對話視窗
				}
			}
		});

		// 選單事件
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Only acts when edtext1 has text, so a selection callback that arrives while the
			// field is empty starts no conversion.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 連接歷史表格得出即時匯率
				if (edtext1.getText().toString().length() > 0) {
					curchance("0", edtext1.getText().toString());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 連接歷史表格得出即時匯率
				if (edtext2.getText().toString().length() > 0) {
					curchance("1", edtext2.getText().toString());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 按鍵事件
		edtext1.setOnKeyListener(new View.OnKeyListener() {

			// Returning false leaves every key to the field's default handling.
			public boolean onKey(View v, int keyCode, KeyEvent arg2) {

				return false;
			}
		});

		// 焦点切换事件
		edtext1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				blnedit2 = !hasFocus;
				blnedit1 = hasFocus;
			}
		});

		// 焦点切换事件
		edtext2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				blnedit2 = hasFocus;
				blnedit1 = !hasFocus;
			}
		});

		// 文字变化事件
		edtext1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Typing 100 into a focused edtext1 clears blnedit2 before converting, so when
				// onActivityResult writes the result into edtext2, that field's watcher sees
				// blnedit2 false and does not convert back.
				if (edtext1.getText().toString().length() > 0 & blnedit1) {
					blnedit2 = false;
					curchance("0", edtext1.getText().toString());
				}
			}
		});

		// 文字变化事件
		edtext2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {
				// Mirror of the first watcher: blnedit1 is cleared first so the result written
				// into edtext1 starts no conversion back.
				if (edtext2.getText().toString().length() > 0 & blnedit2) {
					blnedit1 = false;
					curchance("1", edtext2.getText().toString());
				}

			}
		});

		// 重设匯率按鈕
		setrate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// 建立匯率物件
				Cur temp = new Cur();
				String ratetemp = edtextrate.getText().toString();
				// An empty rate field does nothing; any other text is stored as the rate of the
				// currency selected in sp1, with no check that it is a number.
				if (!ratetemp.isEmpty()) {

					// 取出輸入匯率資訊
					temp.setRate(ratetemp);
					temp.setCurname(sp1.getSelectedItem().toString());

					// 更新資訊
					Ratedao pdao = new Ratedao(ConverterActivity.this);
					pdao.Update(temp);

					// 產生對話視窗
					dialog("重设完成");
				}
			}
		});

	}

	// 檢查數字
	public static boolean isNumeric(String str) {
		// 開始使用正規表示式
		Pattern pattern = Pattern.compile("\\d*");

		// 新增配對器
		Matcher isNum = pattern.matcher(str);

		// The pattern must match the whole string, so any non-digit fails it while an empty string
		// passes; fetchrate passes one character at a time, so there only 0 to 9 return true.
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	// 更新所有匯率
	public void updaterate() {
		// 產生進度條
		m_pDialog = new ProgressDialog(ConverterActivity.this);

		// 設定進度條風格，風格為水平進度條
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// 設定ProgressDialog 標題
		m_pDialog.setTitle("提示");

		// 設定ProgressDialog 提示訊息
		m_pDialog.setMessage("汇率更新中");

		// 設定ProgressDialog 進度條進度
		m_pDialog.setProgress(100);

		// 設定ProgressDialog 進度是否不明確
		m_pDialog.setIndeterminate(false);

		// 設定ProgressDialog 是否可以按退
		m_pDialog.setCancelable(true);

		// 完成顯示
		m_pDialog.show();

		// 開始一個執行緒邊計算百分比邊更新進度條
		new Thread() {
			// Runs off the UI thread so the network calls in fetchrate do not block the screen;
			// the dialog shown above stays up until the cancel after the loop.
			public void run() {

				// 再取得所有種類
				Ratedao pdao = new Ratedao(ConverterActivity.this);

				// Each entry's getType() is the code sent to fetchrate, and the same object is
				// written back once its rate is replaced.
				Cur tempcur[] = pdao.findbylist();

				// 巡遍所有內容
				for (int l = 0; l < tempcur.length; l++) {
					// 透过更新类别来更新汇率; 查不到时保留原有的离线汇率
					String strrate = fetchrate(tempcur[l].getType());
					if (Curdao.known(strrate)) {
						tempcur[l].setRate(strrate);
						pdao.Update(tempcur[l]);
					}

					// 依次计算当前进度百分比
					m_pDialog.setProgress(((l + 1) * 100) / tempcur.length);
					try {
						// 休眠20ms
						sleep(20);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				// 完成关闭
				m_pDialog.cancel();
			}

		}.start();

	}

	// 向汇率服务查询一单位该货币兑换人民币的汇率, 查不到时为"0"
	public static String fetchrate(String type) {
		// 向Google 查詢兌換人民幣的匯率
		String url = "http://www.google.com/ig/calculator?q=1" + type + "=?CNY";

		// The currency code is appended to the query as is, asking for the value of one unit of it
		// in CNY.
		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		try {
			httpResponse = client.execute(request);
		}
		catch (ClientProtocolException e1) {
			e1.printStackTrace();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}

		// If the request or the read throws, the body stays empty, the split finds no
		// "rhs" part, and "0" is returned for this currency.
		String temp1 = "";
		if (httpResponse != null) {
			try {
				temp1 = EntityUtils.toString(httpResponse.getEntity());
			}
			catch (ParseException e1) {
				e1.printStackTrace();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// A new client is built on each call, and its connections are shut down only after the
		// body has been read.
		client.getConnectionManager().shutdown();

		// 取得網頁源碼,尋找RHS項目
		String[] temp = temp1.split(",");

		String strrate = "0";
		// Only parts containing "rhs" are read, and a later match overwrites an
		// earlier one. With no match the rate stays "0".
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].indexOf("rhs") != -1) {
				String strtemp = temp[i];
				strtemp = strtemp.replaceAll("\\s*", "");

				// For a part rhs: "6.8 Chinese yuan", removing whitespace gives
				// rhs:"6.8Chineseyuan"; its first digit is at index 5 and its last at 7, so the
				// substring from 5 to 8 is 6.8.
				boolean blnfist = true;
				int firstindx = 0;
				int endindx = 0;
				// 找出第一個與最後一個數字的位置
				for (int j = 0; j < strtemp.length(); j++) {
					String c = strtemp.substring(j, j + 1);

					// 檢查是否為數字
					if (isNumeric(c)) {
						if (blnfist) {
							firstindx = j;
							blnfist = false;
						}

						// endindx is one past the latest digit seen, so non-digits between the
						// first and last digit, such as the decimal point, are kept; a part with
						// rhs but no digit leaves both indexes at 0 and yields an empty string.
						endindx = j + 1;

					}
				}

				// 取出匯率數值
				strrate = strtemp.substring(firstindx, endindx);
			}
		}
		return strrate;
	}

	/**
	 * Returns the stored rate for the named currency; only the exact string "0" is replaced by the
	 * fixed default, and any other result is returned as found.
	 */
	public String Rate(String cur) {
		String strrate = "";

		// 再取得離線匯率數值
		Ratedao pdao = new Ratedao(this);
		strrate = pdao.findbyname(cur);

		// 如果從資料庫還是找不到，則設定預設值
		if ("0".equals(strrate)) {
			strrate = "6.8";
		}
		return strrate;
	}

	/**
	 * The converted amount and both rates are read from the application object, not from the
	 * returned Intent; only the "name" extra comes from the finished activity.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Cur cur = (Cur) getApplicationContext(); // 获取全局变量
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case RESULT_CANCELED:
				this.setTitle("cancle");
				break;
			case RESULT_OK:
				// 取得回傳值
				Bundle bundle = data.getExtras();
				String temp = null;
				if (bundle != null) {
					temp = bundle.getString("name");
				}

				// A name ending in "Curdao" opens Convert with REQUEST_CODE instead of showing a
				// result.
				if (temp.endsWith("Curdao")) {
					Intent intent = new Intent(this, Convert.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
				else {
					// Type "0" is what curchance stores for edtext1, so the result goes into
					// edtext2. The rate field gets getRate() divided by getRate2(): 6.8 and 1 give
					// 6.8, and a getRate2() of 0 gives Infinity by double division.
					if (cur.getType() == "0") { // 如果選擇是第一種加以更新
						edtext2.setText(cur.getChangmat());
						edtextrate.setText(String.valueOf(Double.valueOf(cur.getRate()) / Double.valueOf(cur.getRate2())));
					}
					else { // 如果選擇是第二種加以更新
						edtext1.setText(cur.getChangmat());
						edtextrate.setText(String.valueOf(Double.valueOf(cur.getRate()) / Double.valueOf(cur.getRate2())));
					}
					break;
				}
			}
		}

	}

	// 取得控制項
	public void getcontrol() {
		// Must run after setContentView and before any listener is attached in onCreate, since the
		// listeners use these fields.
		edtext1 = (EditText) findViewById(R.id.amt1);
		edtext2 = (EditText) findViewById(R.id.amt2);
		sp1 = (Spinner) findViewById(R.id.cur1);
		sp2 = (Spinner) findViewById(R.id.cur2);
		edtextrate = (EditText) findViewById(R.id.editText2);
		setrate = (Button) findViewById(R.id.button2);
		btnupdate = (Button) findViewById(R.id.button3);
	}

	// 儲存目前選擇
	public void saveselect() {
		// 實例化儲存物件
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Positions, not names, are saved, so they pick the same currencies next time only if
		// findbyALL returns the list in the same order.
		sp.edit().putInt("select", sp1.getSelectedItemPosition()).commit();
		sp.edit().putInt("select2", sp2.getSelectedItemPosition()).commit();
	}

	// 匯率即時計算
	public void curchance(String strtype, String stramt) {
		// 取得全局變數
		Cur appState = ((Cur) getApplicationContext());

		// 判斷是那一選單
		appState.setType(strtype);

		// 取得目前突拉選單所選資料
		String strtempcur = sp1.getSelectedItem().toString();
		// Both spinner values are sent whichever field changed; the type set above tells the
		// result handler which field was the source.
		String strtempcur2 = sp2.getSelectedItem().toString();

		// 紀錄目前選擇
		saveselect();

		// 傳入全局變數(設定目前選單)
		appState.setCurname(strtempcur);
		appState.setCurname2(strtempcur2);
		appState.setAmt(stramt);

		// 開啟計算Activity並等待結果
		Intent intent = new Intent(ConverterActivity.this, Curdao.class);
		// Every change that passes a watcher's check starts a new Curdao activity for a result.
		startActivityForResult(intent, REQUEST_CODE);
	}

	// 判斷有無網路
	public static boolean isNetworkAvailable(Context ctx) {
		// True only when an active network exists and reports itself connected.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Stricter than isNetworkAvailable: Wi-Fi counts when connected, mobile only on UMTS while not
	 * roaming, and every other network type returns false.
	 */
	public boolean isConnecting() {
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Skip if no connection
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null) { return false; }
		int netType = info.getType();
		int netSubtype = info.getSubtype();
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
		}
		else
			if (netType == ConnectivityManager.TYPE_MOBILE
					&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
					&& !mTelephony.isNetworkRoaming()) {
				return info.isConnected();
			}
			else {
				return false;
			}
	}

	// 對話產生
	public void dialog(String strtemp) {

		// The message goes into the R.id.password view of the dailon layout; the positive button
		// adds no action of its own.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dailon, null);

		TextView textv = (TextView) dialogView.findViewById(R.id.password);
		textv.setText(strtemp);

		ad.setView(dialogView);
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				return;
			}
		});
		ad.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 重写onResume方法
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 使用umeng重写访问后台记时
	}

	// 重写onPause方法
	public void onPause() {
		super.onPause();
	}

}
