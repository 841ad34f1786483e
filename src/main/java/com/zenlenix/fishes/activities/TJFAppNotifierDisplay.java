/*
 * Shows a featured app offer built from the launching intent's extras. The name, cost and amount
 * go into text views, and the redirect URL is kept for the download button. The icon is downloaded
 * on a worker thread and then posted back to the UI thread. Download opens FeaturedAppWebView with
 * that URL and closes this screen, while skip only closes it.
 */
package com.zenlenix.fishes.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.fishland.lite.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TJFAppNotifierDisplay extends Activity implements View.OnClickListener {
	TextView txtAppName; 
	TextView txtAppPrice;
	TextView txtAppSeacash;
	ImageView featuredAppIcon;
	String featuredAppURL;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapjoyfeaturedapp);
		
		// The launching intent must carry extras, since every value is read from this bundle
		// without a null check.
		Bundle featuredApp	=	getIntent().getExtras();
		featuredAppURL = featuredApp.getString("redirectURL");
		
		((TextView)findViewById(R.id.txtsetname)).setText(featuredApp.getString("name"));
		((TextView)findViewById(R.id.txtsetprice)).setText(featuredApp.getString("cost"));
		((TextView)findViewById(R.id.txtsetseacash)).setText(featuredApp.getString("amount"));
		featuredAppIcon = (ImageView)findViewById(R.id.imgfeaturedicon);
		setClickListeners();
		final String iconURL = featuredApp.getString("iconURL");
		// The icon is fetched off the main thread, which must not wait on the network
		new Thread() {
			public void run() {
				getFeaturedIcon(iconURL);
			}
		}.start();
	}

	/**
	 * Any network or decode error is printed, and the icon view is then left unchanged.
	 */
	private void getFeaturedIcon(String iconurl) {
		try
		{
				 URL iconUrl = new URL(iconurl);

				 URLConnection con = iconUrl.openConnection();
				 final InputStream inputStream = con.getInputStream();
				 // decodeStream returns null for data it cannot decode, and setting that null
				 // bitmap clears the image view.
				 final Bitmap icon = BitmapFactory.decodeStream(inputStream);
				 inputStream.close();
				 // Show the icon on the main thread
				 runOnUiThread( new Runnable()
			     {
			      public void run()
			      {
			    	  try
			    	  {
			              featuredAppIcon.setImageBitmap(icon);
			    	  }
			    	  catch (Exception e) {
						e.printStackTrace();
				  	}
			      }
			     } );

		}
		catch (Exception e) {
			e.printStackTrace();
	  	}
	}

	/**
	 * Finishing right after starting the web view means going back skips over this offer.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.btnDownloadApp)
		{
			Intent i = new Intent(this, FeaturedAppWebView.class);
			i.putExtra("AppURL", featuredAppURL);
			startActivity(i);
			finish();
		}
		else if(v.getId()==R.id.btnSkipApp)
		{
			
			finish();
		}
	}
	private void setClickListeners() {

    	this.findViewById(R.id.btnDownloadApp).setOnClickListener(this);
    	this.findViewById(R.id.btnSkipApp).setOnClickListener(this);
    }
}
