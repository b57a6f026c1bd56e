/*
 * Shows a three-day weather forecast for the city held in Declare. onCreate shows a loading dialog
 * and, when a city is known, starts QueryAsyncTask, which fetches a raw text reply through
 * HttpService off the main thread. onPostExecute dismisses the dialog and cuts the reply into
 * per-day records. It hands these to todayParse, tommrowParse and thirddayParse, which fill the
 * matching views, and imageResoId picks an icon for each day from its weather text. Any reply that
 * cannot be split this way shows the same no-result alert.
 */
package com.garlerel.zjjk.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.DataUtil;
import com.garlerel.zjjk.util.HttpService;

/**
 * 天气查询
 */
public class Act_WeatherScreen extends Act_Base {

	/**
	 * View fields are filled by initView, which onCreate calls before starting the task, so they
	 * are set before onPostExecute uses them.
	 */
	TextView tv_noresult, tv_city, tv_attr1, tv_attr2, tv_attr3, tv_today,
			tv_date1, tv_date2, tv_wd1, tv_wd2;
	ImageView ima, ima1, ima2;

	Button btn_other, btn_return;

	LinearLayout ll_yes, ll_no;

	/**
	 * City passed to the query: the stored city with its last character removed.
	 */
	String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_screen);

		initView();
		showLoadingDialog("天气查询中...");
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		// Without a city no request is made; the loading dialog is closed and the alert is shown
		// at once.
		if(!TextUtils.isEmpty(Declare.getInstance().city)) {
			tv_city.setText(Declare.getInstance().city);
			// Drops the final character, so a five-character city name is queried as its first
			// four characters, and a one-character name becomes empty.
			cityName = Declare.getInstance().city.substring(0,
					Declare.getInstance().city.length() - 1);
			asyncTask.execute();
		} else {
			dismissLoadingDialog();
			DataUtil.Alert(this, "查无天气信息");
		}
	}

	private void initView() {
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText("天气查询");
		ll_yes = (LinearLayout) findViewById(R.id.ws2_ll_yes);
		ll_no = (LinearLayout) findViewById(R.id.ws2_ll_no);
		tv_city = (TextView) findViewById(R.id.ws2_tv_city);
		ima = (ImageView) findViewById(R.id.ws2_iv_image);
		tv_attr1 = (TextView) findViewById(R.id.ws2_tv_attr1);
		tv_attr2 = (TextView) findViewById(R.id.ws2_tv_attr2);
		tv_attr3 = (TextView) findViewById(R.id.ws2_tv_attr3);
		tv_noresult = (TextView) findViewById(R.id.ws2_tv_noresult);
		tv_date1 = (TextView) findViewById(R.id.ws2_tv_1_date);
		tv_date2 = (TextView) findViewById(R.id.ws2_tv_2_date);
		tv_wd1 = (TextView) findViewById(R.id.ws2_tv_1_wd);
		tv_wd2 = (TextView) findViewById(R.id.ws2_tv_2_wd);
		ima1 = (ImageView) findViewById(R.id.ws2_iv_1_image);
		ima2 = (ImageView) findViewById(R.id.ws2_iv_2_image);
	}

	/**
	 * The HTTP call runs in doInBackground; views are touched only in onPostExecute, which runs on
	 * the UI thread.
	 */
	private class QueryAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return HttpService.getWeather(cityName);
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissLoadingDialog();
			if (result != null) {
				String weatherResult = (String) result;
				// The reply must have at least two ';'-separated parts, and only the second is
				// used. Within that part, the text between the first and second '=' is the value.
				if (weatherResult.split(";").length > 1) {
					String segment = weatherResult.split(";")[1];
					if (segment.split("=").length > 1) {
						String value = segment.split("=")[1];
						// Drops the first and last character of the value and splits the rest on
						// '}', giving one record per day. Example: a value of [{a},{b}] becomes
						// {a},{b} and splits into {a and ,{b.
						String[] resultArr = value
								.substring(1, value.length() - 1).split("\\}");

						// Today, tomorrow and the day after are each filled only if that many
						// records exist; the forecast panel is shown as soon as there is one
						// record.
						if (resultArr.length > 0) {
							todayParse(resultArr[0]);
							if (resultArr.length > 1) {
								tommrowParse(resultArr[1]);
							}
							if (resultArr.length > 2) {
								thirddayParse(resultArr[2]);
							}

							ll_yes.setVisibility(View.VISIBLE);
						}
					} else {
						DataUtil.Alert(Act_WeatherScreen.this, "查无天气信息");
					}
				} else {
					DataUtil.Alert(Act_WeatherScreen.this, "查无天气信息");
				}

			} else {
				DataUtil.Alert(Act_WeatherScreen.this, "查无天气信息");
			}
			super.onPostExecute(result);
		}
	}

	/** 今天 **/
	private void todayParse(String weather) {
		// Removes single quotes, splits on commas and scans every piece for a key. t1 sets the
		// temperature and t2 appends a range to it, d1 gives the wind value and s1 the weather
		// text; t1, t2 and d1 keep the piece from its fourth character on. t1 must come before t2,
		// because t1 replaces the temperature text while t2 appends to it. Example: pieces t1:20
		// then t2:28 give 20℃~28℃.
		weather = weather.replace("'", "");

		String[] tempArr = weather.split(",");
		String wd = "";
		String tq = "";
		String fx = "";
		if (tempArr.length > 0) {
			for (int i = 0; i < tempArr.length; i++) {
				if (tempArr[i].indexOf("t1:") != -1)
					wd = tempArr[i].substring(3,
							tempArr[i].length())
							+ "℃";
				else if (tempArr[i].indexOf("t2:") != -1)
					wd += ("~" + tempArr[i].substring(3,
							tempArr[i].length()) + "℃");
				else if (tempArr[i].indexOf("d1:") != -1) {
					fx = tempArr[i].substring(3,
							tempArr[i].length());
				} else if (tempArr[i].indexOf("s1:") != -1)
					tq = tempArr[i].substring(4,
							tempArr[i].length());
			}
			tv_attr1.setText("气温：" + wd);
			tv_attr2.setText("天气情况：" + tq);
			tv_attr3.setText("风向：" + fx);

			// The icon follows the weather text; an empty text matches no keyword and gets the
			// default icon.
			ima.setImageResource(imageResoId(tq));
		}
	}

	/** 明天 **/
	private void tommrowParse(String weather) {
		// Same key scan as todayParse; the tomorrow row shows a fixed label with the weather text,
		// and the temperature range below it.
		weather = weather.replace("'", "");

		String[] tempArr = weather.split(",");
		String wd = "";
		String tq = "";
		if (tempArr.length > 0) {
			for (int i = 0; i < tempArr.length; i++) {
				if (tempArr[i].indexOf("t1:") != -1)
					wd = tempArr[i].substring(3,
							tempArr[i].length())
							+ "℃";
				else if (tempArr[i].indexOf("t2:") != -1)
					wd += ("~" + tempArr[i].substring(3,
							tempArr[i].length()) + "℃");
				else if (tempArr[i].indexOf("d1:") != -1) {
					String fx = tempArr[i].substring(3,
							tempArr[i].length());
				} else if (tempArr[i].indexOf("s1:") != -1)
					tq = tempArr[i].substring(4,
							tempArr[i].length());
			}
			tv_date1.setText("明天    " + tq);
			tv_wd1.setText(wd);

			ima1.setImageResource(imageResoId(tq));
		}
	}

	/** 后天 **/
	private void thirddayParse(String weather) {
		// Same key scan as tommrowParse, filling the row for the day after tomorrow.
		weather = weather.replace("'", "");

		String[] tempArr = weather.split(",");
		String wd = "";
		String tq = "";
		if (tempArr.length > 0) {
			for (int i = 0; i < tempArr.length; i++) {
				if (tempArr[i].indexOf("t1:") != -1)
					wd = tempArr[i].substring(3,
							tempArr[i].length())
							+ "℃";
				else if (tempArr[i].indexOf("t2:") != -1)
					wd += ("~" + tempArr[i].substring(3,
							tempArr[i].length()) + "℃");
				else if (tempArr[i].indexOf("d1:") != -1) {
					String fx = tempArr[i].substring(3,
							tempArr[i].length());
				} else if (tempArr[i].indexOf("s1:") != -1)
					tq = tempArr[i].substring(4,
							tempArr[i].length());
			}
			tv_date2.setText("后天    " + tq);
			tv_wd2.setText(wd);

			ima2.setImageResource(imageResoId(tq));
		}
	}

	/** 选图片 **/
	private int imageResoId(String weather) {
		// Branches are tested top to bottom, and combined conditions come before single words, so
		// order matters. Text containing both 多云 and 晴 hits the first branch and gets s_1 rather
		// than the 晴-only s_13. 阵雨 is skipped when it is part of 雷阵雨, leaving that text to the
		// later 雷阵雨 branch. Anything unmatched keeps s_2.
		int resoid = R.drawable.s_2;
		if (weather.indexOf("多云") != -1 && weather.indexOf("晴") != -1) {
			resoid = R.drawable.s_1;
		} else if (weather.indexOf("多云") != -1 && weather.indexOf("阴") != -1) {
			resoid = R.drawable.s_2;
		} else if (weather.indexOf("阴") != -1 && weather.indexOf("雨") != -1) {
			resoid = R.drawable.s_3;
		} else if (weather.indexOf("晴") != -1 && weather.indexOf("雨") != -1) {
			resoid = R.drawable.s_12;
		} else if (weather.indexOf("晴") != -1 && weather.indexOf("雾") != -1) {
			resoid = R.drawable.s_12;
		} else if (weather.indexOf("晴") != -1) {
			resoid = R.drawable.s_13;
		} else if (weather.indexOf("多云") != -1) {
			resoid = R.drawable.s_2;
		} else if (weather.indexOf("阵雨") != -1 && weather.indexOf("雷阵雨") == -1) {
			resoid = R.drawable.s_3;
		} else if (weather.indexOf("小雨") != -1) {
			resoid = R.drawable.s_3;
		} else if (weather.indexOf("中雨") != -1) {
			resoid = R.drawable.s_4;
		} else if (weather.indexOf("大雨") != -1) {
			resoid = R.drawable.s_5;
		} else if (weather.indexOf("暴雨") != -1) {
			resoid = R.drawable.s_5;
		} else if (weather.indexOf("冰雹") != -1) {
			resoid = R.drawable.s_6;
		} else if (weather.indexOf("雷阵雨") != -1) {
			resoid = R.drawable.s_7;
		} else if (weather.indexOf("小雪") != -1) {
			resoid = R.drawable.s_8;
		} else if (weather.indexOf("中雪") != -1) {
			resoid = R.drawable.s_9;
		} else if (weather.indexOf("大雪") != -1) {
			resoid = R.drawable.s_10;
		} else if (weather.indexOf("暴雪") != -1) {
			resoid = R.drawable.s_10;
		} else if (weather.indexOf("扬沙") != -1) {
			resoid = R.drawable.s_11;
		} else if (weather.indexOf("沙尘") != -1) {
			resoid = R.drawable.s_11;
		} else if (weather.indexOf("雾") != -1) {
			resoid = R.drawable.s_12;
		} else {
			resoid = R.drawable.s_2;
		}
		return resoid;
	}

}
