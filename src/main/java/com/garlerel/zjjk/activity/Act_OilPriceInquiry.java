/*
 * Shows the oil price screen: it loads the layout, sets the title, hides the right button, closes
 * on the left button and fills the city label from the Declare singleton.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;

/**
 * 今日油价
 */
public class Act_OilPriceInquiry extends Act_Base implements android.view.View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oil_prices_query);
		initView();
	    TextView titleTV = (TextView) findViewById(R.id.title_tv);
	    titleTV.setText("今日油价");
	}
	
	private void initView(){
		findViewById(R.id.right_btn).setVisibility(View.GONE);
	    findViewById(R.id.left_btn).setOnClickListener(this);
	    TextView txt_city            = (TextView) findViewById(R.id.txt_city);//地址
	    TextView txt_gasoline90      = (TextView) findViewById(R.id.txt_gasoline90);//90号汽油
	    TextView txt_gasoline93      = (TextView) findViewById(R.id.txt_gasoline93);//93号汽油
	    TextView txt_gasoline97      = (TextView) findViewById(R.id.txt_gasoline97);//97号汽油
	    TextView txt_diesel0         = (TextView) findViewById(R.id.txt_diesel0);//0号柴油
	    // The city is read once, at creation, from the shared Declare instance; later changes to
	    // it do not update this label.
	    txt_city.setText(Declare.getInstance().city);
	}

	@Override
	public void onClick(View v) {
		// Only the left button is registered with this listener, and it closes the screen.
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		default:break;
		}
	}
}
